/*
 * Draws one line of subclass-generated text, optionally over a rounded box and with an outline.
 * Paints, text and bounds are built lazily, so subclass overrides are read after construction.
 * calculateSize derives the size from text bounds, padding and insets, and draw lays box and text
 * out within that size. With textColor 0 and a box, the text is drawn with SRC_OUT in its own
 * layer and so is cut out of the box.
 */
package ly.img.android.pesdk.backend.smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextPaint
import geometry.CropRect
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont
import ly.img.android.pesdk.backend.text_design.type.DrawableFont
import kotlin.math.roundToInt

/**
 * The Constructor.
 *
 * @param textColor  The colour of the text to draw. If it is 0, the text is drawn white, or cut out of the box if there is one.
 * @param font    The typeface of the text to draw.
 * @param outlineColor The colour of the text outline. Pass 0 for no outline.
 * @param boxColor The background colour of this box. If you don't want a box of any kind you can also pass Color.TRANSPARENT.
 */
abstract class BoxedTextDrawable(
    context: Context,
    private val textColor: Int,
    font: SmartFont = SmartFont.OpenSans,
    outlineColor: Int = 0,
    boxColor: Int = 0
) : SmartFontDrawable(context) {

    protected val drawableFont: DrawableFont = getDrawableFont(font)

    protected open val textSize: Float = 200f
    /**
     * Added on every side of the text bounds, inside the box.
     */
    protected open val padding: Float = 70f
    protected open val cornerRadius: Float = 50f

    /**
     * Insets between the drawable edge and the box; they enlarge the size and shift the text by
     * the same amount.
     */
    protected open val top: Float = 0f
    protected open val left: Float = 0f
    protected open val right: Float = 0f
    protected open val bottom: Float = 0f

    abstract fun generateText(): String

    /**
     * Lazy so that the subclass's textSize override is read; an eager initializer would run before
     * subclass properties are set.
     */
    protected val fillPaint: TextPaint by lazy {
        TextPaint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.LEFT
            textSize = this@BoxedTextDrawable.textSize
            style = Paint.Style.FILL
            typeface = drawableFont.typeface
        }
    }

    /**
     * Null when boxColor is 0, which skips drawBox and the cut-out mode.
     */
    protected val boxPaint: Paint? by lazy {
        when (boxColor) {
            0 -> null
            else -> Paint().apply {
                isAntiAlias = true
                color = boxColor
                style = Paint.Style.FILL
            }
        }
    }

    protected val textPaint: TextPaint by lazy {
        TextPaint(fillPaint).apply {
            when (textColor == 0) {
                true -> {
                    color = Color.WHITE
                    if (boxPaint != null) {
                        // SRC_OUT keeps the text only where no box is, clearing the box under the
                        // glyphs.
                        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
                    }
                }
                false -> {
                    color = textColor
                }
            }
        }
    }

    protected val outlinePaint: TextPaint? by lazy {
        when (outlineColor == 0) {
            true -> null
            false -> TextPaint(fillPaint).apply {
                style = Paint.Style.STROKE
                strokeWidth = 6f
                color = outlineColor
            }
        }
    }
    /**
     * Cached on first use, so bounds and drawing share one string.
     */
    protected val text: String by lazy {
        generateText()
    }

    protected val textBounds: CropRect by lazy {
        drawableFont.calculateTextBounds(text, textSize)
    }

    protected open fun drawBox(canvas: Canvas) {
        boxPaint?.let {
            val boxArea = CropRect.obtain(
                left, top, size.width - right, size.height - bottom
            )
            canvas.drawRoundRect(boxArea, cornerRadius, cornerRadius, it)
            // Handed back with recycle right after drawing; the rect must not be kept.
            boxArea.recycle()
        }
    }

    /**
     * Example: bounds 400 x 150, padding 70 and no insets give 540 x 290.
     */
    public override fun calculateSize(): ImageSize {
        return ImageSize(
            (textBounds.width() + padding * 2 + left + right).roundToInt(),
            (textBounds.height() + padding * 2 + top + bottom).roundToInt()
        )
    }

    public override fun draw(canvas: Canvas) {
        canvas.save()
        val outlineP = outlinePaint

        if (textColor == 0) {
            // The layer confines SRC_OUT to the box drawn in it rather than to earlier canvas
            // content.
            canvas.saveLayer(0f, 0f, size.width.toFloat(), size.height.toFloat(), Paint(), Canvas.ALL_SAVE_FLAG)
        }
        drawBox(canvas)
        // Offsets by the bounds so the measured glyph area, not the baseline origin, starts at the
        // padded corner.
        canvas.translate(-textBounds.getLeft(), -textBounds.getTop())
        if (outlineP != null) {
            // Outline first at a small offset, then the fill, then the outline again on top.
            canvas.drawText(
                    text,
                    left + padding + 3.5f,
                    top + padding + 3f,
                    outlineP)
            canvas.drawText(text, left + padding, top + padding, textPaint)
            canvas.drawText(text, left + padding, top + padding, outlineP)
        } else {
            canvas.drawText(text, left + padding, top + padding, textPaint)
        }

        if (textColor == 0) {
            canvas.restore()
        }
        canvas.restore()
    }

    companion object
}
