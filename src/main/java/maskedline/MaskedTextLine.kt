package maskedline

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import geometry.CropRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLineImpl

/**
 * A line of text on an image, such as a banderole: the image is drawn in the colour of the line
 * and the text is centred in [textArea].
 *
 * @param textColor the colour of the text, or null to cut the text out of the image.
 * @param height the height of the line, or -1 for the height the image has at the line's width.
 */
class MaskedTextLine(
    words: TextWords,
    width: Float,
    attributes: TextAttributes,
    private val image: ImageSource,
    private val textArea: CropRect,
    private val textColor: Int?,
    private val height: Int,
) : TextLineImpl(words, width, attributes) {

    override fun layout() {
        val lineHeight = if (height > 0) {
            height.toFloat()
        } else {
            val imageSize = image.size
            width * imageSize.height / imageSize.width.coerceAtLeast(1)
        }
        bounds.set(0f, 0f, width, lineHeight)
        fitText(textArea.width(), textArea.height())
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        val bitmap = image.bitmap ?: return
        canvas.saveLayer(bounds, null)
        val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = PorterDuffColorFilter(paint.color, PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(bitmap, null, bounds, imagePaint)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        if (textColor == null) {
            textPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        } else {
            textPaint.color = textColor
        }
        drawText(
            canvas, textPaint,
            textArea.centerX() - textWidth / 2,
            textArea.centerY() - textHeight / 2
        )
        canvas.restore()
    }
}
