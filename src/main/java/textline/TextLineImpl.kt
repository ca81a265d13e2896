package textline

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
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
    private val glyphs = Rect()

    /**
     * Width and height the glyphs take, shear included.
     */
    protected val textWidth: Float
        get() = glyphs.width() + abs(skew) * glyphs.height()
    protected val textHeight: Float
        get() = glyphs.height().toFloat()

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
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Measured unsheared; textWidth adds the shear.
        paint.typeface = attributes.font.typeface
        textSize = REFERENCE_SIZE
        // Measured twice: glyph bounds are whole pixels, so the second pass at the size found
        // corrects the rounding of the first.
        repeat(2) {
            paint.textSize = textSize
            paint.getTextBounds(text, 0, text.length, glyphs)
            if (textWidth <= 0f || textHeight <= 0f) {
                textSize = 0f
                glyphs.setEmpty()
                return
            }
            textSize *= min(maxWidth / textWidth, maxHeight / textHeight)
        }
        paint.textSize = textSize
        paint.getTextBounds(text, 0, text.length, glyphs)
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
        // The shear moves a glyph point at height y (negative above the baseline) by skew * y.
        val shearStart = min(skew * glyphs.top, skew * glyphs.bottom)
        canvas.drawText(text, x - glyphs.left - shearStart, y - glyphs.top, paint)
        paint.textSkewX = 0f
    }

    companion object {
        private const val REFERENCE_SIZE = 500f
    }
}
