package ly.img.android.pesdk.backend.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import geometry.CropRect

import kotlin.math.max
import kotlin.math.roundToInt

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * A decoder of pixel images. Subclasses decode a slice at a power-of-two sample size; this class
 * picks the sample and scales the result to the exact size asked.
 */
abstract class RasterDecoder : Decoder() {

    protected val resources: Resources
        get() = AppContext.getContext().resources

    /**
     * Decodes [slice] of the image, in image pixels (all of it when null), scaled down by about
     * [sampleSize]. Decoders that can't sample may return the slice at full size.
     */
    abstract fun decodeAsBitmap(slice: CropRect?, sampleSize: Int): Bitmap?

    override fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap? {
        val size = size
        if (size.isEmpty || boundsWidth <= 0 || boundsHeight <= 0) return null
        val sample = calculateExactSample(boundsWidth, boundsHeight, fitIntoBounds)
        val bitmap = decodeAsBitmap(null, sampleSizeFor(sample)) ?: return null
        return scale(bitmap, (size.width / sample).roundToInt(), (size.height / sample).roundToInt())
    }

    override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
        val size = size
        if (size.isEmpty || bounds.width() <= 0f) return null
        // Image pixels per unit of the bounds.
        val scale = size.width / bounds.width()
        val slice = CropRect.obtain(
            (region.left - bounds.left) * scale, (region.top - bounds.top) * scale,
            (region.right - bounds.left) * scale, (region.bottom - bounds.top) * scale
        )
        try {
            if (!slice.intersect(0f, 0f, size.width.toFloat(), size.height.toFloat())) return null
            val bitmap = decodeAsBitmap(slice, sampleSizeFor(scale)) ?: return null
            return scale(bitmap, (slice.width() / scale).roundToInt(), (slice.height() / scale).roundToInt())
        } finally {
            slice.recycle()
        }
    }

    override fun getBitmap(slice: CropRect, sampleSize: Int): Bitmap? = decodeAsBitmap(slice, sampleSize)

    override fun getDrawable(): Drawable? = decodeAsBitmap(null, 1)?.let { BitmapDrawable(resources, it) }

    companion object {
        /**
         * The largest power of two not above [sample], at least 1: 3.5 gives 2.
         */
        internal fun sampleSizeFor(sample: Float): Int {
            var sampleSize = 1
            while (sampleSize * 2 <= sample) sampleSize *= 2
            return sampleSize
        }

        internal fun scale(bitmap: Bitmap, width: Int, height: Int): Bitmap {
            val w = max(width, 1)
            val h = max(height, 1)
            return if (bitmap.width == w && bitmap.height == h) bitmap else Bitmap.createScaledBitmap(bitmap, w, h, true)
        }
    }
}
