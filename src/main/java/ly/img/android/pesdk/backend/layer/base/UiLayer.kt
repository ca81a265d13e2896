package ly.img.android.pesdk.backend.layer.base

import android.graphics.Canvas
import geometry.CropRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A layer that draws on the canvas view's UI (over the rendered picture) with an Android canvas.
 */
abstract class UiLayer(stateHandler: StateHandler) : LayerBase(stateHandler) {

    protected val showState: EditorShowState by lazy { stateHandler.obtainSettings(EditorShowState::class.java) }

    /** The crop rect on the stage, in view pixels. */
    protected val cropRect: CropRect = CropRect.permanent()

    private var drawsUi = true

    /** True if [onDrawUI] is to be called. */
    val willDrawUi: Boolean
        get() = drawsUi

    fun setWillDrawUi(willDrawUi: Boolean) {
        drawsUi = willDrawUi
    }

    override fun onWorldTransformationChanged(showState: EditorShowState) {
        val stageCrop = showState.transformedCropRectNew
        cropRect.set(stageCrop)
        stageCrop.recycle()
    }

    /**
     * Draws the UI part, on the main thread.
     */
    open fun onDrawUI(canvas: Canvas) {}

    /**
     * Asks the canvas view to draw the UI again.
     */
    protected fun postInvalidateUi() {
        showState.invalidateUi()
    }
}
