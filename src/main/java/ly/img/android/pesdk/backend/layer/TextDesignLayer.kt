package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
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

    /** The space an inverted design fills around its text, in pixels for the image side [unit]. */
    private fun invertedPadding(unit: Float) = if (settings.isInverted) (settings.scaledPadding * unit).toFloat() else 0f

    override fun spriteSize(unit: Float): SizeF {
        val width = (settings.effectiveSize * unit).toFloat().coerceAtLeast(1f)
        val padding = invertedPadding(unit)
        return SizeF(width + 2 * padding, layout(width).height.coerceAtLeast(1f) + 2 * padding)
    }

    /**
     * The text in the design's colour; inverted, the colour fills the text's box with its padding
     * and the text is cut out of it.
     */
    override fun drawSprite(width: Int, height: Int): Bitmap {
        val padding = invertedPadding(unit) * width / spriteSize(unit).width
        val result = layout(width - 2 * padding)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (settings.isInverted) {
            canvas.drawColor(settings.color)
            canvas.saveLayer(null, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) })
        }
        canvas.translate(padding, padding)
        canvas.scale(1f, (height - 2 * padding) / result.height.coerceAtLeast(1f))
        result.draw(canvas, if (settings.isInverted) Color.BLACK else settings.color)
        if (settings.isInverted) canvas.restore()
        return bitmap
    }

    override fun contentKey(): Any =
        listOf(settings.stickerConfigNonNull, settings.text, settings.seed, settings.color, settings.effectiveSize, settings.isInverted, settings.scaledPadding)

    override fun onPlacementStart() {
        startSize = settings.clampedSizeValue
    }

    override fun applyPlacement(x: Double, y: Double, angle: Float, scale: Float) {
        settings.setStickerTransform(x, y, angle, startSize * scale)
    }
}
