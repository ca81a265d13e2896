/*
 * Serves an audio source's embedded cover art as a raster image. The bitmap and its size both come
 * from the source's metadata, and the drawable is built from that bitmap at a fixed density-scaled
 * size.
 */
package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.annotation.Keep

import geometry.CropRect

import kotlin.math.roundToInt

import ly.img.android.pesdk.backend.model.ImageSize

@Keep
open class AudioCoverDecoder(context: Context, private val source: AudioSource) : RasterDecoder() {
    private var uiDensity: Float = context.resources.displayMetrics.density
    /**
     * Slice and sample size are ignored: the whole cover is returned, or null when the metadata
     * has none.
     */
    override fun decodeAsBitmap(slice: CropRect?, sampleSize: Int): Bitmap? {
        return source.fetchMetadata().cover
    }

    override fun decodeSize(): ImageSize {
        val cover = source.fetchMetadata().cover
        return if (cover != null) ImageSize(cover.width, cover.height) else ImageSize.EMPTY
    }

    override fun getDrawable(): Drawable {
        // Width and height are both DRAWABLE_SIZE_IN_DP scaled by screen density, so the default
        // 64 dp at density 2.0 requests 128 by 128 px.
        return BitmapDrawable(resources, getBitmap(
                (DRAWABLE_SIZE_IN_DP * uiDensity).roundToInt(), (DRAWABLE_SIZE_IN_DP * uiDensity).roundToInt(), true, null
        ))
    }

    companion object {
        /**
         * The AudioCoverDecoder will create Drawable from the cover art. The Drawable size will be
         * this size in dp.
         */
        @JvmField
        var DRAWABLE_SIZE_IN_DP = 64
    }
}
