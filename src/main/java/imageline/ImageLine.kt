/*
 * Scales an image to fit inside a fixed box without distortion, centres it, and draws it with its
 * own paint, optionally recoloured with the line's paint colour. layout must run before draw,
 * which only reads the rectangle layout fills.
 */
package imageline

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import textline.TextLine
import kotlin.math.min

/**
 * An ornament line: the [image] fitted into [width] by [height], centred.
 *
 * @param tinted draws the image in the colour of the line instead of its own colours.
 */
class ImageLine(
    width: Float,
    private val height: Float,
    private val image: ImageSource,
    private val tinted: Boolean,
) : TextLine(width) {

    private val imageArea = RectF()

    override fun layout() {
        bounds.set(0f, 0f, width, height)
        val imageSize = image.size
        // Fit scale is the smaller ratio, with sizes floored at 1 against division by zero; e.g. a
        // 200×100 image in a 100×100 box gives min(0.5, 1) = 0.5, so 100×50.
        val scale = min(width / imageSize.width.coerceAtLeast(1), height / imageSize.height.coerceAtLeast(1))
        val imageWidth = imageSize.width * scale
        val imageHeight = imageSize.height * scale
        imageArea.set(0f, 0f, imageWidth, imageHeight)
        // In that example the 50 spare pixels of height become a 25 offset from the top.
        imageArea.offset((width - imageWidth) / 2, (height - imageHeight) / 2)
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        // Nothing is drawn while the source has no bitmap.
        val bitmap = image.bitmap ?: return
        val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        if (tinted) {
            // SRC_IN keeps the image's alpha but takes the paint's colour.
            imagePaint.colorFilter = PorterDuffColorFilter(paint.color, PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(bitmap, null, imageArea, imagePaint)
    }

    companion object {
        @JvmField
        val IMAGE_1: ImageSource = ImageSource.create(R.drawable.imgly_text_design_image_1)

        @JvmField
        val IMAGE_2: ImageSource = ImageSource.create(R.drawable.imgly_text_design_image_2)

        @JvmField
        val IMAGE_3: ImageSource = ImageSource.create(R.drawable.imgly_text_design_image_3)
    }
}
