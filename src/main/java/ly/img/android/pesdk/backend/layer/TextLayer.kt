/*
 * Lays the sticker's text out with a StaticLayout and scales that layout onto the bitmap SnapLayer
 * asks for. Sizing and drawing share the same layout, built from the clamped text size and
 * optional width, each relative to the image unit. A two-finger gesture scales the text size and
 * the wrap width together, from values captured when the gesture starts. The snap settings come
 * from this companion's own fields.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.SizeF
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import kotlin.math.ceil

/**
 * A text sticker: its text in its font, size, colour and alignment, on its background colour,
 * wrapped to its width (unwrapped before it has one).
 */
open class TextLayer(
    stateHandler: StateHandler,
    protected val settings: TextLayerSettings
) : SnapLayer(stateHandler, settings) {

    /**
     * Captured in onPlacementStart; applyPlacement multiplies both by the gesture scale, so a
     * pinch grows the text and its wrap width together.
     */
    private var startTextSize = 0.0
    private var startWidth = 0.0

    private fun textLayout(textSize: Float, width: Float?): StaticLayout {
        val config = settings.stickerConfig
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).also {
            it.typeface = config.font.typeface
            it.textSize = textSize
            it.color = config.color
        }
        val text = if (allowEmojis) config.text else withoutEmojis(config.text)
        // With no width, the widest line sets it, so the text breaks only at its own line breaks.
        // For example, lines measuring 20 px and 41.3 px give a width of 42 after rounding up.
        val layoutWidth = width ?: (text.lines().maxOfOrNull { paint.measureText(it) } ?: 0f)
        val alignment = when (config.align) {
            Paint.Align.CENTER -> Layout.Alignment.ALIGN_CENTER
            Paint.Align.RIGHT -> Layout.Alignment.ALIGN_OPPOSITE
            else -> Layout.Alignment.ALIGN_NORMAL
        }
        // Rounded up and kept at least 1, so empty text (one empty line measuring 0) still gets a
        // valid layout.
        @Suppress("DEPRECATION")
        return StaticLayout(text, paint, ceil(layoutWidth).toInt().coerceAtLeast(1), alignment, 1f, 0f, false)
    }

    /**
     * Zero or less means no width yet. Otherwise the relative width times unit, e.g. 0.5 on a 1000
     * px short side gives 500 px.
     */
    private fun stickerWidth(unit: Float): Float? = settings.stickerWidth.takeIf { it > 0 }?.let { (it * unit).toFloat() }

    override fun spriteSize(unit: Float): SizeF {
        val layout = textLayout((settings.clampedTextSize * unit).toFloat(), stickerWidth(unit))
        return SizeF(layout.width.toFloat(), layout.height.toFloat().coerceAtLeast(1f))
    }

    override fun drawSprite(width: Int, height: Int): Bitmap {
        val size = spriteSize(unit)
        // The bitmap may be smaller than the layout, because SnapLayer caps a side at 2048 px. A
        // 4096×1024 layout drawn on 2048×512 scales by 0.5 both ways.
        val scale = width / size.width
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Filled before scaling, so the background covers the whole bitmap.
        canvas.drawColor(settings.stickerConfig.backgroundColor)
        canvas.scale(scale, height / size.height)
        textLayout((settings.clampedTextSize * unit).toFloat(), stickerWidth(unit)).draw(canvas)
        return bitmap
    }

    override fun contentKey(): Any = settings.stickerConfig.let {
        listOf(it.text, it.align, it.color, it.backgroundColor, it.font, settings.clampedTextSize, settings.stickerWidth)
    }

    override fun onPlacementStart() {
        startTextSize = settings.clampedTextSize
        // Without a stored width, the current layout width divided by unit gives one, e.g. 300 px
        // on a 1000 px unit gives 0.3. The first pinch therefore fixes a wrap width.
        startWidth = settings.stickerWidth.takeIf { it > 0 } ?: (spriteSize(unit).width / unit).toDouble()
    }

    override fun applyPlacement(x: Double, y: Double, angle: Float, scale: Float) {
        settings.updateTextLayout(x, y, angle, startTextSize * scale, startWidth * scale)
    }

    /**
     * These read TextLayer's companion fields, so changing them affects text layers only, not
     * SnapLayer's defaults.
     */
    override val rotationSnapPoints: FloatArray
        get() = SORTED_ROTATION_SNAP_POINTS
    override val snapRange: Float
        get() = SNAP_RANGE_IN_DP
    override val snapEdges: FloatArray
        get() = floatArrayOf(SNAP_LEFT, SNAP_TOP, SNAP_RIGHT, SNAP_BOTTOM)
    override val snapToHorizontalCenter: Boolean
        get() = SNAP_HORIZONTAL_CENTER
    override val snapToVerticalCenter: Boolean
        get() = SNAP_VERTICAL_CENTER

    companion object {
        /**
         * False draws the text layers without their emoji (picture symbols, their joiners and
         * variation selectors).
         */
        @JvmField
        var allowEmojis = true

        private fun withoutEmojis(text: String) = buildString {
            // Works on code points, so characters outside the basic plane are kept or dropped
            // whole.
            text.codePoints().filter { !isEmoji(it) }.forEach { appendCodePoint(it) }
        }

        /**
         * Matches the zero-width joiner, variation selector 16 and skin tone modifiers. It also
         * matches "other symbol" characters at or above 0x1F000 or in 0x2600–0x27BF.
         */
        private fun isEmoji(codePoint: Int) = codePoint == 0x200D || codePoint == 0xFE0F || codePoint in 0x1F3FB..0x1F3FF ||
            (Character.getType(codePoint) == Character.OTHER_SYMBOL.toInt() && (codePoint >= 0x1F000 || codePoint in 0x2600..0x27BF))

        @JvmField
        var SORTED_ROTATION_SNAP_POINTS = floatArrayOf(0f, 45f, 90f, 135f, 180f, 225f, 270f, 315f)
        @JvmField
        var SNAP_RANGE_IN_DP = 8f
        @JvmField
        var SNAP_LEFT = Float.NaN
        @JvmField
        var SNAP_TOP = Float.NaN
        @JvmField
        var SNAP_RIGHT = Float.NaN
        @JvmField
        var SNAP_BOTTOM = Float.NaN
        @JvmField
        var SNAP_HORIZONTAL_CENTER = true
        @JvmField
        var SNAP_VERTICAL_CENTER = true
    }
}
