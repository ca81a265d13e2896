package ly.img.android.pesdk.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes

object BitmapConstants {
    /** A 1×1 transparent bitmap for an image that could not be loaded. */
    val FALLBACK_BITMAP: Bitmap by lazy { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }

    /** Decodes a drawable resource as ARGB_8888, or gives [FALLBACK_BITMAP]. */
    @JvmStatic
    fun decodeResource(res: Resources, @DrawableRes id: Int): Bitmap =
        BitmapFactory.decodeResource(res, id, BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 })
            ?: FALLBACK_BITMAP

    /** Width and height of a drawable resource, without decoding its pixels. */
    @JvmStatic
    fun getImageSize(res: Resources, @DrawableRes id: Int): IntArray {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(res, id, options)
        return intArrayOf(options.outWidth, options.outHeight)
    }

    /**
     * Decodes the image file at [path] sampled down by powers of two while its smaller side (or its
     * larger side, unless [fitMinSide]) stays at least [size]; null if it can't be decoded.
     */
    @JvmStatic
    fun decodeSampledBitmap(path: String, size: Int, fitMinSide: Boolean): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        val side = if (fitMinSide) minOf(options.outWidth, options.outHeight) else maxOf(options.outWidth, options.outHeight)
        var sampleSize = 1
        while (size > 0 && side / (sampleSize * 2) >= size) sampleSize *= 2
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
    }
}
