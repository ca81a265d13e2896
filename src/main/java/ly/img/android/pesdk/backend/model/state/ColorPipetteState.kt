package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

/**
 * The colour pipette: where it stands on the stage, the area under it and the colour it picks.
 *
 * The pipette layer moves it with [setPosition] and asks with [requestUpdate] for the area under it.
 * Whoever reads the rendered image answers through [setPreview]; once that preview is shown
 * ([onPreviewDrawn]) its colour becomes the picked [getPipetteColor].
 */
open class ColorPipetteState : ImglyState() {

    private var positionX = 0f
    private var positionY = 0f
    private var positioned = false

    private var previewBitmap: Bitmap? = null
    private var previewColor = 0
    private var pipetteColor = 0

    /** Stage position of the pipette centre. */
    fun getPositionX(): Float = positionX

    fun getPositionY(): Float = positionY

    /** False until the pipette is placed for the first time. */
    fun hasPosition(): Boolean = positioned

    fun setPosition(x: Float, y: Float) {
        if (!positioned || x != positionX || y != positionY) {
            positionX = x
            positionY = y
            positioned = true
            markChanged("ColorPipetteState.POSITION")
        }
    }

    /**
     * The pipette is shown and picks colours once it has a position.
     */
    fun isActive(): Boolean = positioned

    /**
     * Asks for a new preview of the area under the pipette.
     */
    fun requestUpdate() {
        markChanged("ColorPipetteState.REQUEST_UPDATE")
    }

    /**
     * The area under the pipette as read from the rendered image, and the colour at its centre.
     */
    fun setPreview(bitmap: Bitmap?, color: Int) {
        previewBitmap = bitmap
        previewColor = color
        markChanged("ColorPipetteState.PREVIEW")
    }

    fun getPreviewBitmap(): Bitmap? = previewBitmap

    /** Colour at the centre of the latest preview, 0 before the first one. */
    fun getPreviewColor(): Int = previewColor

    /** The picked colour: that of the last preview shown, 0 before the first one. */
    fun getPipetteColor(): Int = pipetteColor

    /**
     * The latest preview was shown, so its colour is the one picked now.
     */
    fun onPreviewDrawn() {
        if (pipetteColor != previewColor) {
            pipetteColor = previewColor
            markChanged("ColorPipetteState.COLOR")
        }
    }
}
