package ly.img.android.pesdk.backend.decoder

import android.content.ContentResolver
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.annotation.AnyRes

import geometry.CropRect

import java.io.FileNotFoundException
import java.io.InputStream

import kotlin.math.max
import kotlin.math.min

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * Base of the image decoders. A decoder knows the size of its image and hands it out as a bitmap
 * fitted to a box, as a region of it or as a drawable, decoding only as much as asked.
 */
abstract class Decoder {

    /**
     * True for images drawn from code or vector data, which render sharp at any size.
     */
    open val isVector: Boolean
        get() = false

    @Volatile
    private var sizeValue: ImageSize? = null

    /**
     * The size of the image. It is decoded on first read and kept until [invalidateSize].
     */
    val size: ImageSize
        get() = sizeValue ?: decodeSize().also { sizeValue = it }

    /**
     * Forgets the size, so the next read of [size] decodes it again.
     */
    protected fun invalidateSize() {
        sizeValue = null
    }

    abstract fun decodeSize(): ImageSize

    /**
     * The whole image, fitted into a box of [boundsWidth] x [boundsHeight] or, without
     * [fitIntoBounds], covering it. The aspect ratio is kept.
     */
    abstract fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap?

    /**
     * The part of the image inside [region], with the whole image laid over [bounds]. The bitmap
     * has the size of that part in the coordinates of [bounds].
     */
    abstract fun getBitmap(bounds: RectF, region: RectF): Bitmap?

    /**
     * The part [slice] of the image, in image pixels, scaled down by [sampleSize].
     */
    abstract fun getBitmap(slice: CropRect, sampleSize: Int): Bitmap?

    abstract fun getDrawable(): Drawable?

    /**
     * The factor the image is scaled down by to fit into the box or, without [fitIntoBounds], to
     * cover it: a 4000 x 3000 image gives 4 fitted into 1000 x 1000 and 3 covering it.
     */
    protected fun calculateExactSample(boundsWidth: Float, boundsHeight: Float, fitIntoBounds: Boolean): Float {
        val size = size
        val scaleX = size.width / boundsWidth
        val scaleY = size.height / boundsHeight
        return if (fitIntoBounds) max(scaleX, scaleY) else min(scaleX, scaleY)
    }

    protected fun calculateExactSample(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean): Float =
        calculateExactSample(boundsWidth.toFloat(), boundsHeight.toFloat(), fitIntoBounds)

    companion object {
        /**
         * The android.resource Uri of a resource, e.g.
         * `android.resource://com.example/drawable/icon`.
         */
        @JvmStatic
        fun resourceToUri(resources: Resources?, @AnyRes resourceId: Int): Uri {
            val res = resources ?: AppContext.getContext().resources
            return Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(resourceId))
                .appendPath(res.getResourceTypeName(resourceId))
                .appendPath(res.getResourceEntryName(resourceId))
                .build()
        }

        /**
         * Opens the data behind [uri]: files, content, android.resource and
         * `file:///android_asset/` assets.
         */
        @JvmStatic
        fun getInputStream(uri: Uri?): InputStream {
            if (uri == null) throw FileNotFoundException("No uri given")
            val context = AppContext.getContext()
            val path = uri.path
            return if (uri.scheme == ContentResolver.SCHEME_FILE && path != null && path.startsWith(ASSET_PATH)) {
                context.assets.open(path.substring(ASSET_PATH.length))
            } else {
                context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException("Can't open $uri")
            }
        }

        private const val ASSET_PATH = "/android_asset/"
    }
}
