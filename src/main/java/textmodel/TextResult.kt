package textmodel

import android.graphics.Canvas
import android.graphics.Paint
import font.FontLayoutStrategy
import geometry.CropRect
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textline.TextLine

/**
 * A text laid out by a text design: its [textLines] stacked from top to bottom inside insets.
 *
 * @param text the text as the design wrote it.
 * @param lines the words of each line.
 * @param insets the space around the lines, in fractions of [width].
 * @param lineSpacing the space between two lines, in fractions of [width].
 * @param layoutStrategy the face each line is drawn with, or null for filled text.
 * @param width the width of the whole text, insets included.
 */
class TextResult(
    val text: String,
    val lines: ArrayList<TextWords>,
    insets: CropRect,
    lineSpacing: Float,
    val textLines: List<TextLine>,
    private val layoutStrategy: FontLayoutStrategy?,
    val width: Float,
) {
    private val left = insets.left * width
    private val top = insets.top * width
    private val contentWidth = width - left - insets.right * width
    private val spacing = lineSpacing * width

    /**
     * The height of the whole text, insets included.
     */
    val height: Float = top + textLines.sumOf { it.bounds.height().toDouble() }.toFloat() +
            spacing * (textLines.size - 1).coerceAtLeast(0) + insets.bottom * width

    /**
     * Draws the text in [color] into the area from (0, 0) to ([width], [height]).
     */
    fun draw(canvas: Canvas, color: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = color
        paint.strokeWidth = width * OUTLINE_WIDTH
        var y = top
        textLines.forEachIndexed { index, line ->
            val free = contentWidth - line.bounds.width()
            val x = left + when (line.align) {
                Paint.Align.LEFT -> 0f
                Paint.Align.CENTER -> free / 2
                Paint.Align.RIGHT -> free
            }
            paint.style = Paint.Style.FILL
            layoutStrategy?.apply(paint, index)
            canvas.save()
            canvas.translate(x, y)
            line.draw(canvas, paint)
            canvas.restore()
            y += line.bounds.height() + spacing
        }
    }

    private companion object {
        // Stroke of outlined faces, in fractions of the width.
        const val OUTLINE_WIDTH = 0.005f
    }
}
