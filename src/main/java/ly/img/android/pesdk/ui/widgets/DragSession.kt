/*
 * Shows a text label in a view's overlay while a drag runs: start adds it at 0,0, move and update
 * place and resize it, and finish removes it. Each call invalidates the view so the overlay is
 * redrawn.
 */
package ly.img.android.pesdk.ui.widgets

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

/**
 * A label that follows a drag over a view: [start] puts it into the view's overlay, [move] places
 * it (its left end at x, its middle at y), [update] changes its text, [finish] takes it away.
 */
class DragSession private constructor(private val view: View, text: String) {

    private val label = Label(view.resources.displayMetrics.density, text)

    fun move(x: Float, y: Float) {
        label.moveTo(x, y)
        view.invalidate()
    }

    fun update(text: String) {
        label.text = text
        // Measures the new text again while keeping the left edge and vertical middle: bounds from
        // 100 to 140 have middle 120, so the label stays centred there.
        label.moveTo(label.bounds.left.toFloat(), label.bounds.exactCenterY())
        view.invalidate()
    }

    fun finish() {
        view.overlay.remove(label)
        view.invalidate()
    }

    /** The text on a dark rounded box, sized to it. */
    private class Label(private val density: Float, var text: String) : Drawable() {
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFFFFF.toInt()
            textSize = 12 * density
        }
        private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xCC000000.toInt() }
        private val box = RectF()

        fun moveTo(x: Float, y: Float) {
            val padding = 6 * density
            val width = textPaint.measureText(text) + 2 * padding
            val height = textPaint.textSize + 2 * padding
            // With density 2, padding is 12 and text size 24; a text 50 wide placed at x 10, y 100
            // gives bounds 10, 76, 84, 124.
            setBounds(x.toInt(), (y - height / 2).toInt(), (x + width).toInt(), (y + height / 2).toInt())
        }

        override fun draw(canvas: Canvas) {
            box.set(bounds)
            canvas.drawRoundRect(box, 4 * density, 4 * density, boxPaint)
            // The ascent is negative, so subtracting half of ascent plus descent puts the baseline
            // where the glyphs sit centred in the box.
            canvas.drawText(text, box.left + 6 * density, box.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
        }

        override fun setAlpha(alpha: Int) {
            textPaint.alpha = alpha
            boxPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            textPaint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    companion object {
        @JvmStatic
        fun start(view: View, text: String): DragSession = DragSession(view, text).also {
            // Gives the label bounds before it joins the overlay, so it has a size even before the
            // first move.
            it.label.moveTo(0f, 0f)
            view.overlay.add(it.label)
        }
    }
}
