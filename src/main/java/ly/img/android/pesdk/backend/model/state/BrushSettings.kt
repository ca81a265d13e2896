package ly.img.android.pesdk.backend.model.state

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.layer.BrushLayer
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import paint.Painting
import painting.PaintStyle

/**
 * The brush layer: the strokes painted so far and the brush that paints the next one.
 */
open class BrushSettings @JvmOverloads constructor(parcel: Parcel? = null) : AbsLayerSettings(parcel) {

    private val painting = Painting()

    /**
     * The strokes as part of the history: a step holds the strokes then drawn, undo and redo put
     * them back. Not parcelled (no value type), as the painting never was.
     */
    @Suppress("unused")
    private val strokes: Painting.ChunkList by DefaultPropertyDelegate(painting.paintChunks, null, RevertStrategy.REVERTIBLE_INTERFACE)

    /**
     * Size of the next stroke, a part of the image's longer side.
     */
    var brushSize: Float by defaultProperty(0.05f, RevertStrategy.PRIMITIVE, "BrushSettings.SIZE", feature = Feature.BRUSH)

    /**
     * Edge sharpness of the next stroke, 0 (soft) to 1 (hard).
     */
    var brushHardness: Float by defaultProperty(0.5f, RevertStrategy.PRIMITIVE, "BrushSettings.HARDNESS", feature = Feature.BRUSH)

    /**
     * ARGB colour of the next stroke.
     */
    var brushColor: Int by defaultProperty(Color.WHITE, RevertStrategy.PRIMITIVE, "BrushSettings.COLOR", feature = Feature.BRUSH)

    private var defaultSizeValue: Float by defaultProperty(0.05f, RevertStrategy.NONE)
    private var defaultHardnessValue: Float by defaultProperty(0.5f, RevertStrategy.NONE)

    /**
     * The strokes of this layer.
     */
    fun obtainPainting(): Painting = painting

    /**
     * The style a new stroke is painted with.
     */
    fun obtainBrush(): PaintStyle = PaintStyle(brushSize.toDouble(), brushHardness.toDouble(), brushColor)

    /**
     * Painting by touch needs the brush feature.
     */
    fun isPaintingEnabled(): Boolean = isFeatureSupported(Feature.BRUSH)

    /**
     * The size the brush starts with, and returns to on [reset].
     */
    fun setDefaultSize(size: Float) {
        defaultSizeValue = size
        brushSize = size
    }

    /**
     * The hardness the brush starts with, and returns to on [reset].
     */
    fun setDefaultHardness(hardness: Float) {
        defaultHardnessValue = hardness
        brushHardness = hardness
    }

    override fun reset() {
        super.reset()
        brushSize = defaultSizeValue
        brushHardness = defaultHardnessValue
    }

    override fun createLayer(): LayerI = BrushLayer(stateHandler, this)

    override fun getLayerToolId(): String = "imgly_tool_brush"

    override fun isSupported(): Boolean = isFeatureSupported(Feature.BRUSH)

    /**
     * While the brush is edited one finger paints; two fingers still zoom the canvas.
     */
    override val canvasMode: Int?
        get() = 2

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BrushSettings> = object : Parcelable.Creator<BrushSettings> {
            override fun createFromParcel(source: Parcel) = BrushSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BrushSettings?>(size)
        }
    }
}
