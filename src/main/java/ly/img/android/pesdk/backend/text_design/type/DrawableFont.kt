package ly.img.android.pesdk.backend.text_design.type

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import geometry.CropRect

/**
 * A typeface that measures the text drawn with it.
 */
class DrawableFont(val typeface: Typeface) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.typeface = typeface }

    /**
     * The bounds of the glyphs of [text] at [textSize], relative to the start of its baseline: the
     * top is negative and the left is the bearing of the first glyph.
     */
    fun calculateTextBounds(text: String, textSize: Float): CropRect {
        val bounds = Rect()
        synchronized(paint) {
            paint.textSize = textSize
            paint.getTextBounds(text, 0, text.length, bounds)
        }
        return CropRect.obtain(bounds)
    }
}
