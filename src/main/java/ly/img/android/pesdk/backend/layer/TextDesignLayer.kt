package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.SizeF
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import textmodel.TextResult

/**
 * A text laid out by a text design, at the layer's width, seed and colour.
 */
open class TextDesignLayer(
    stateHandler: StateHandler,
    protected val settings: TextDesignLayerSettings
) : SnapLayer(stateHandler, settings) {

    private var startSize = 0.0

    private fun layout(width: Float): TextResult {
        val design = settings.stickerConfigNonNull
        design.bindStateHandler(stateHandler)
        design.updateListeners(settings.seed)
        return design.layout(settings.text, width)
    }

    override fun spriteSize(unit: Float): SizeF {
        val width = (settings.effectiveSize * unit).toFloat().coerceAtLeast(1f)
        return SizeF(width, layout(width).height.coerceAtLeast(1f))
    }

    override fun drawSprite(width: Int, height: Int): Bitmap {
        val result = layout(width.toFloat())
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(1f, height / result.height.coerceAtLeast(1f))
        result.draw(canvas, settings.color)
        return bitmap
    }

    override fun contentKey(): Any =
        listOf(settings.stickerConfigNonNull, settings.text, settings.seed, settings.color, settings.effectiveSize)

    override fun onPlacementStart() {
        startSize = settings.clampedSizeValue
    }

    override fun applyPlacement(x: Double, y: Double, angle: Float, scale: Float) {
        settings.setStickerTransform(x, y, angle, startSize * scale)
    }
}
