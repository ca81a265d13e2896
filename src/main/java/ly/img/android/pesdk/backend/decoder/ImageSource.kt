package ly.img.android.pesdk.backend.decoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import android.util.TypedValue

import androidx.annotation.DrawableRes

import geometry.CropRect

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.ByteBuffer

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoder
import ly.img.android.pesdk.backend.decoder.vector.CanvasDecoderDrawable
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.DrawableState

/**
 * Where an image comes from: a drawable or raw resource, a Uri, base64 data, the cover of an
 * [AudioSource], the first frame of a [VideoSource] or a [CanvasDecoderDrawable] class that draws
 * in code. The image is decoded when asked for, and only as large as asked.
 */
class ImageSource private constructor(
    @DrawableRes val resourceId: Int = 0,
    private val uri: Uri? = null,
    private val base64: String? = null,
    private val audioSource: AudioSource? = null,
    private val videoSource: VideoSource? = null,
    val drawClass: Class<out CanvasDecoderDrawable>? = null,
    private val metadata: Map<String, String>? = null
) : Parcelable {

    /**
     * Clockwise degrees the decoded pixels are turned by, set from the EXIF data by
     * [fixExifRotation].
     */
    @Volatile
    private var rotation = 0

    @Volatile
    private var context: Context? = null

    @Volatile
    private var decoderValue: Decoder? = null

    private val currentContext: Context
        get() = context ?: AppContext.getContext()

    private val decoder: Decoder
        get() = decoderValue ?: createDecoder().also { decoderValue = it }

    private val base64Data by lazy { base64?.let { Base64.decode(it.substringAfter(','), Base64.DEFAULT) } }

    /**
     * The format told by the first bytes of the data; [ImageFileFormat.UNSUPPORTED] for sources
     * drawn in code, covers, video frames and XML drawables.
     */
    val imageFormat: ImageFileFormat by lazy {
        try {
            openStream()?.use { ImageFileFormat.fromHeader(readHeader(it)) }
        } catch (e: Exception) {
            null
        } ?: ImageFileFormat.UNSUPPORTED
    }

    /**
     * The size of the image as shown, after an EXIF rotation.
     */
    val size: ImageSize
        get() = decoder.size.let { if (rotation == 0) it else ImageSize(it.realWidth, it.realHeight, rotation) }

    /**
     * The whole image at its own size.
     */
    val bitmap: Bitmap?
        get() = size.let { getBitmap(it.width, it.height, true) }

    /**
     * The image as a drawable; GIF data gives an animated drawable.
     */
    val drawable: Drawable?
        get() = when {
            imageFormat == ImageFileFormat.GIF && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                openStream()?.use { ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(it.readBytes()))) }
                    ?.also { (it as? AnimatedImageDrawable)?.start() }
            }
            resourceId != 0 -> resourceDrawable()
            else -> decoder.getDrawable()
        }

    /**
     * The number of variants of the image; a single source holds one.
     */
    val variantCount: Int
        get() = 1

    /**
     * The encoded data as stored, e.g. for a GIF parser; null for sources without data.
     */
    val rawStream: InputStream?
        get() = openStream()

    /**
     * Sets the context the image is decoded in; drawings in code find their editor state through
     * it.
     */
    fun setContext(context: Context) {
        if (this.context !== context) {
            this.context = context
            if (drawClass != null || audioSource != null) decoderValue = null
        }
    }

    fun hasResourceId() = resourceId != 0

    /**
     * True when the data decodes to an image of some size.
     */
    fun isSupportedImage() = !size.isEmpty

    /**
     * False for animated GIF data.
     */
    fun isStaticImage() = imageFormat != ImageFileFormat.GIF

    /**
     * True for resource drawables that look different by view state, like selectors.
     */
    fun isStateful() = resourceId != 0 && resourceDrawable()?.isStateful == true

    /**
     * Reads the EXIF orientation of the data, so the image is shown upright from now on.
     */
    fun fixExifRotation() {
        rotation = try {
            openStream()?.use {
                when (ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
                    else -> 0
                }
            }
        } catch (e: Exception) {
            null
        } ?: 0
    }

    fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean): Bitmap? =
        getBitmap(boundsWidth, boundsHeight, fitIntoBounds, null)

    /**
     * The whole image fitted into (or, without [fitIntoBounds], covering) the bounds, keeping its
     * aspect. A stateful resource is drawn in [drawableState], a view's state set.
     */
    fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, drawableState: IntArray?): Bitmap? {
        if (drawableState != null && isStateful()) {
            val drawable = resourceDrawable()?.mutate() ?: return null
            drawable.state = drawableState
            val size = size
            val scale = (boundsWidth / size.width.toFloat()).let { x ->
                (boundsHeight / size.height.toFloat()).let { y -> if (fitIntoBounds) min(x, y) else max(x, y) }
            }
            return draw(drawable, (size.width * scale).roundToInt(), (size.height * scale).roundToInt())
        }
        val quarterTurn = rotation % 180 != 0
        return decoder.getBitmap(
            if (quarterTurn) boundsHeight else boundsWidth,
            if (quarterTurn) boundsWidth else boundsHeight,
            fitIntoBounds, null as DrawableState?
        )?.let { rotate(it) }
    }

    /**
     * The part of the image inside [region], with the whole image laid over [bounds]; see
     * [Decoder.getBitmap].
     */
    fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
        if (rotation == 0) return decoder.getBitmap(bounds, region)
        val whole = getBitmap(bounds.width().roundToInt(), bounds.height().roundToInt(), true) ?: return null
        val part = RectF(region).apply { offset(-bounds.left, -bounds.top) }
        if (!part.intersect(0f, 0f, whole.width.toFloat(), whole.height.toFloat())) return null
        return Bitmap.createBitmap(
            whole, part.left.toInt(), part.top.toInt(),
            max(part.width().toInt(), 1), max(part.height().toInt(), 1)
        )
    }

    /**
     * A drawable of bitmaps of [size], one per [DrawableState] of a stateful resource; the
     * default state comes last, as it matches any view state.
     */
    fun createStateListDrawable(size: ImageSize): StateListDrawable {
        val result = StateListDrawable()
        val drawable = resourceDrawable()?.mutate() ?: return result
        for (state in DrawableState.entries.sortedBy { it == DrawableState.DEFAULT }) {
            drawable.state = state.stateSet
            result.addState(state.stateSet, BitmapDrawable(currentContext.resources, draw(drawable, size.width, size.height)))
        }
        return result
    }

    private fun resourceDrawable(): Drawable? = try {
        currentContext.getDrawable(resourceId)
    } catch (e: Exception) {
        null
    }

    private fun openStream(): InputStream? = base64Data?.let { ByteArrayInputStream(it) } ?: when {
        resourceId != 0 -> currentContext.resources.openRawResource(resourceId)
        uri != null -> Decoder.getInputStream(uri)
        else -> null
    }

    private fun createDecoder(): Decoder = when {
        drawClass != null -> CanvasDecoder(currentContext, drawClass, metadata)
        audioSource != null -> AudioCoverDecoder(currentContext, audioSource)
        videoSource != null -> VideoFrameDecoder(videoSource)
        resourceId != 0 && isXmlResource() -> DrawableDecoder(::resourceDrawable)
        else -> StreamDecoder(::openStream)
    }

    private fun isXmlResource() = try {
        TypedValue().also { currentContext.resources.getValue(resourceId, it, true) }.string?.endsWith(".xml") == true
    } catch (e: Exception) {
        false
    }

    private fun rotate(bitmap: Bitmap): Bitmap =
        if (rotation == 0) bitmap
        else Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { setRotate(rotation.toFloat()) }, true)

    override fun equals(other: Any?) = other is ImageSource && key == other.key

    override fun hashCode() = key.hashCode()

    private val key get() = listOf(resourceId, uri, base64, audioSource, videoSource, drawClass, metadata)

    override fun toString() = "ImageSource(${key.filterNotNull().filter { it != 0 }.joinToString()})"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resourceId)
        dest.writeParcelable(uri, flags)
        dest.writeString(base64)
        dest.writeParcelable(audioSource, flags)
        dest.writeParcelable(videoSource, flags)
        dest.writeString(drawClass?.name)
        dest.writeInt(metadata?.size ?: -1)
        metadata?.forEach { (key, value) ->
            dest.writeString(key)
            dest.writeString(value)
        }
        dest.writeInt(rotation)
    }

    override fun describeContents() = 0

    /**
     * Draws a resource drawable, which has no pixel size of its own, at any size.
     */
    private class DrawableDecoder(private val drawable: () -> Drawable?) : Decoder() {
        override val isVector: Boolean
            get() = true

        override fun decodeSize() = drawable()?.let { ImageSize(it.intrinsicWidth, it.intrinsicHeight) } ?: ImageSize.EMPTY

        override fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?) =
            render(null, calculateExactSample(boundsWidth, boundsHeight, fitIntoBounds))

        override fun getBitmap(bounds: RectF, region: RectF): Bitmap? {
            val scale = size.width / bounds.width()
            val slice = RectF(region).apply {
                offset(-bounds.left, -bounds.top)
                left *= scale; top *= scale; right *= scale; bottom *= scale
            }
            return render(slice, scale)
        }

        override fun getBitmap(slice: CropRect, sampleSize: Int) = render(slice, sampleSize.toFloat())

        override fun getDrawable() = drawable()

        private fun render(slice: RectF?, sample: Float): Bitmap? {
            val size = size
            val drawable = drawable() ?: return null
            if (size.isEmpty) return null
            val area = slice ?: RectF(0f, 0f, size.width.toFloat(), size.height.toFloat())
            val bitmap = Bitmap.createBitmap(
                max((area.width() / sample).roundToInt(), 1), max((area.height() / sample).roundToInt(), 1), Bitmap.Config.ARGB_8888
            )
            Canvas(bitmap).apply {
                scale(1f / sample, 1f / sample)
                translate(-area.left, -area.top)
                drawable.setBounds(0, 0, size.width, size.height)
                drawable.draw(this)
            }
            return bitmap
        }
    }

    /**
     * Decodes encoded image data, opened again for each decode.
     */
    private class StreamDecoder(private val open: () -> InputStream?) : RasterDecoder() {
        override fun decodeSize(): ImageSize {
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Decoding only the bounds returns no bitmap; the size is in the options.
            (try { open() } catch (e: Exception) { null })?.use { BitmapFactory.decodeStream(it, null, options) }
            return if (options.outWidth > 0) ImageSize(options.outWidth, options.outHeight) else ImageSize.EMPTY
        }

        override fun decodeAsBitmap(slice: CropRect?, sampleSize: Int): Bitmap? {
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            return try {
                open()?.use { stream ->
                    if (slice == null) {
                        BitmapFactory.decodeStream(stream, null, options)
                    } else {
                        @Suppress("DEPRECATION")
                        val regionDecoder = BitmapRegionDecoder.newInstance(stream, false)
                        try {
                            regionDecoder?.decodeRegion(slice.toRect(), options)
                        } finally {
                            regionDecoder?.recycle()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * The first frame of a video, as the video shows it.
     */
    private class VideoFrameDecoder(private val video: VideoSource) : RasterDecoder() {
        override fun decodeSize() = video.fetchFormatInfo()?.rotatedSize ?: ImageSize.EMPTY

        override fun decodeAsBitmap(slice: CropRect?, sampleSize: Int): Bitmap? {
            var frame = video.withRetriever { it.frameAtTime } ?: return null
            if (slice != null) {
                val part = RectF(slice)
                if (!part.intersect(0f, 0f, frame.width.toFloat(), frame.height.toFloat())) return null
                frame = Bitmap.createBitmap(frame, part.left.toInt(), part.top.toInt(), max(part.width().toInt(), 1), max(part.height().toInt(), 1))
            }
            return if (sampleSize > 1) scale(frame, frame.width / sampleSize, frame.height / sampleSize) else frame
        }
    }

    companion object {
        private fun readHeader(stream: InputStream): ByteArray {
            val header = ByteArray(4)
            var read = 0
            while (read < header.size) {
                val count = stream.read(header, read, header.size - read)
                if (count < 0) break
                read += count
            }
            return header
        }

        private fun draw(drawable: Drawable, width: Int, height: Int): Bitmap {
            val bitmap = Bitmap.createBitmap(max(width, 1), max(height, 1), Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            drawable.draw(Canvas(bitmap))
            return bitmap
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(parcel: Parcel): ImageSource {
                val loader = ImageSource::class.java.classLoader
                return ImageSource(
                    resourceId = parcel.readInt(),
                    uri = parcel.readParcelable(Uri::class.java.classLoader),
                    base64 = parcel.readString(),
                    audioSource = parcel.readParcelable(loader),
                    videoSource = parcel.readParcelable(loader),
                    drawClass = parcel.readString()?.let { Class.forName(it, true, loader).asSubclass(CanvasDecoderDrawable::class.java) },
                    metadata = parcel.readInt().takeIf { it >= 0 }?.let { count ->
                        (0 until count).associate { parcel.readString()!! to parcel.readString()!! }
                    }
                ).also { it.rotation = parcel.readInt() }
            }

            override fun newArray(size: Int) = arrayOfNulls<ImageSource>(size)
        }

        @JvmStatic
        fun create(@DrawableRes resourceId: Int) = ImageSource(resourceId = resourceId)

        /**
         * An image from a file, content or android.resource Uri; a null Uri gives a source
         * without an image.
         */
        @JvmStatic
        fun create(uri: Uri?) = ImageSource(uri = uri)

        /**
         * The cover picture of an audio file.
         */
        @JvmStatic
        fun create(audioSource: AudioSource) = ImageSource(audioSource = audioSource)

        /**
         * The first frame of a video.
         */
        @JvmStatic
        fun create(videoSource: VideoSource) = ImageSource(videoSource = videoSource)

        /**
         * An image drawn in code by an instance of [drawClass].
         */
        @JvmStatic
        fun create(drawClass: Class<out CanvasDecoderDrawable>) = ImageSource(drawClass = drawClass)

        /**
         * A copy of [source] with [metadata] added, which drawings in code receive as strings.
         */
        @JvmStatic
        fun create(source: ImageSource, metadata: Map<String, Any>) = ImageSource(
            source.resourceId, source.uri, source.base64, source.audioSource, source.videoSource, source.drawClass,
            (source.metadata ?: emptyMap()) + metadata.mapValues { it.value.toString() }
        ).also { it.rotation = source.rotation }

        /**
         * An image from base64 data, with or without a `data:image/png;base64,` prefix.
         */
        @JvmStatic
        fun createFromBase64String(base64: String?) = ImageSource(base64 = base64)
    }
}
