package textline

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import kotlin.math.abs
import kotlin.math.min

/**
 * A line of text whose glyphs fill the width of the line.
 */
open class TextLineImpl(words: TextWords, width: Float, val attributes: TextAttributes) : TextLine(width) {

    protected val text: String = words.joinToString(" ")

    /**
     * Shear of the glyphs, as in [Paint.setTextSkewX].
     */
    protected open val skew: Float
        get() = 0f

    /**
     * The text size found by [fitText], and the bounds of the glyphs at that size.
     */
    protected var textSize = 0f
    private val glyphs = RectF()

    /**
     * Width and height the glyphs take, shear included.
     */
    protected val textWidth: Float
        get() = glyphs.width() + abs(skew) * glyphs.height()
    protected val textHeight: Float
        get() = glyphs.height()

    override val align: Paint.Align
        get() = attributes.align

    override fun layout() {
        fitText(width, Float.MAX_VALUE)
        bounds.set(0f, 0f, textWidth, textHeight)
    }

    /**
     * Sizes the text so that its glyphs are as wide as [maxWidth], or lower if they would be higher
     * than [maxHeight].
     */
    protected fun fitText(maxWidth: Float, maxHeight: Float) {
        // Measured once, large and unsheared; the glyphs of linear text grow in proportion to the
        // size, and textWidth adds the shear.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or TEXT_FLAGS)
        paint.typeface = attributes.font.typeface
        paint.textSize = REFERENCE_SIZE
        val measured = Rect()
        paint.getTextBounds(text, 0, text.length, measured)
        glyphs.set(measured)
        val scale = if (textWidth > 0f && textHeight > 0f) min(maxWidth / textWidth, maxHeight / textHeight) else 0f
        textSize = REFERENCE_SIZE * scale
        glyphs.set(glyphs.left * scale, glyphs.top * scale, glyphs.right * scale, glyphs.bottom * scale)
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        drawText(canvas, paint, 0f, 0f)
    }

    /**
     * Draws the text with the top left corner of its glyphs at ([x], [y]).
     */
    protected fun drawText(canvas: Canvas, paint: Paint, x: Float, y: Float) {
        if (textSize <= 0f) return
        paint.typeface = attributes.font.typeface
        paint.textSize = textSize
        paint.textSkewX = skew
        paint.flags = paint.flags or TEXT_FLAGS
        // The shear moves a glyph point at height y (negative above the baseline) by skew * y.
        val shearStart = min(skew * glyphs.top, skew * glyphs.bottom)
        canvas.drawText(text, x - glyphs.left - shearStart, y - glyphs.top, paint)
        paint.textSkewX = 0f
    }

    private companion object {
        const val REFERENCE_SIZE = 1000f

        // Unhinted glyphs at subpixel positions, whose width grows in proportion to the size.
        const val TEXT_FLAGS = Paint.LINEAR_TEXT_FLAG or Paint.SUBPIXEL_TEXT_FLAG
    }
}
