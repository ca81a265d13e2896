package textline

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * One line of a text design: text, an image or an ornament, at most [width] wide.
 */
abstract class TextLine(val width: Float) {

    /**
     * The area the line covers once laid out, from (0, 0).
     */
    val bounds = RectF()

    /**
     * Where the line sits in the text when it is narrower than the text.
     */
    open val align: Paint.Align
        get() = Paint.Align.CENTER

    /**
     * Measures the line and sets its [bounds].
     */
    abstract fun layout()

    /**
     * Draws the line into its [bounds] in the colour and style of [paint].
     */
    abstract fun draw(canvas: Canvas, paint: Paint)
}
