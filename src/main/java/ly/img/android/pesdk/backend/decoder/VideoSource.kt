package ly.img.android.pesdk.backend.decoder

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import ly.img.android.pesdk.backend.model.ImageSize

/**
 * A video file given by its Uri. [SOURCE_TYPE.EMPTY] stands for "no video": an empty Uri, with no
 * format and no frames.
 */
class VideoSource private constructor(uri: Uri?) : Parcelable {

    /**
     * The Uri of the video, null for an empty source.
     */
    val sourceAsUri: Uri? = uri?.takeUnless { it == Uri.EMPTY || it.toString().isEmpty() }

    val sourceType: SOURCE_TYPE
        get() = if (sourceAsUri == null) SOURCE_TYPE.EMPTY else SOURCE_TYPE.URI

    enum class SOURCE_TYPE {
        URI,
        EMPTY
    }

    /**
     * The format of the video track.
     *
     * @property size the stored frame size; [rotatedSize] is the size shown after [rotation].
     * @property rotation clockwise degrees the frames are turned by when shown.
     */
    class FormatInfo(
        val size: ImageSize,
        val rotation: Int,
        val frameRate: Double,
        val durationInNano: Long,
        val mimeType: String
    ) {
        val rotatedSize: ImageSize = ImageSize(size.realWidth, size.realHeight, rotation)
    }

    private val formatInfo by lazy { readFormatInfo() }

    /**
     * The format of the video track, read once; null for an empty source or a file without video.
     */
    fun fetchFormatInfo(): FormatInfo? = formatInfo

    /**
     * The bit rate of the whole file in bits per second, or -1 when unknown.
     */
    fun fetchBitrate(): Int = withRetriever { it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toIntOrNull() } ?: -1

    /**
     * An image of the first frame.
     */
    fun getThumbnailImageSource(): ImageSource = ImageSource.create(this)

    /**
     * Opens an extractor on the video with its video track selected, or null.
     */
    internal fun openVideoTrack(): Pair<MediaExtractor, Int>? = sourceAsUri?.let { AudioSource.openTrack(it, "video/") }

    internal fun <T> withRetriever(block: (MediaMetadataRetriever) -> T?): T? = sourceAsUri?.let { AudioSource.withRetriever(it, block) }

    private fun readFormatInfo(): FormatInfo? {
        val (extractor, track) = openVideoTrack() ?: return null
        try {
            val format = extractor.getTrackFormat(track)
            fun int(key: String) = if (format.containsKey(key)) format.getInteger(key) else 0
            val durationUs = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) else 0L
            val frameRate = if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) format.getNumber(MediaFormat.KEY_FRAME_RATE).toDouble() else DEFAULT_FRAME_RATE
            return FormatInfo(
                size = ImageSize(int(MediaFormat.KEY_WIDTH), int(MediaFormat.KEY_HEIGHT)),
                rotation = int(MediaFormat.KEY_ROTATION),
                frameRate = frameRate,
                durationInNano = durationUs * 1000,
                mimeType = format.getString(MediaFormat.KEY_MIME) ?: ""
            )
        } finally {
            extractor.release()
        }
    }

    override fun equals(other: Any?) = other is VideoSource && other.sourceAsUri == sourceAsUri

    override fun hashCode() = sourceAsUri?.hashCode() ?: 0

    override fun toString() = "VideoSource($sourceAsUri)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(sourceAsUri, flags)
    }

    override fun describeContents() = 0

    companion object {
        private const val DEFAULT_FRAME_RATE = 30.0

        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoSource> {
            override fun createFromParcel(parcel: Parcel) = VideoSource(parcel.readParcelable<Uri>(Uri::class.java.classLoader))
            override fun newArray(size: Int) = arrayOfNulls<VideoSource>(size)
        }

        @JvmStatic
        fun create(uri: Uri?): VideoSource = VideoSource(uri)

        /**
         * The start time of frame [frameIndex]: frame 3 at 30 fps starts at 100 ms.
         */
        @JvmStatic
        fun framesDurationInNano(frameIndex: Int, frameRate: Double): Long = (frameIndex * 1_000_000_000.0 / frameRate).roundToLong()

        /**
         * The index of the frame nearest to [durationInNano]: 40 ms at 30 fps is frame 1.
         */
        @JvmStatic
        fun durationInNanoToFrame(durationInNano: Long, frameRate: Double): Int = (durationInNano * frameRate / 1_000_000_000.0).roundToInt()

        /**
         * Moves [durationInNano] onto the start of the nearest frame: 40 ms at 30 fps gives 33.3 ms.
         */
        @JvmStatic
        fun durationSnapToFrame(durationInNano: Long, frameRate: Double): Long =
            framesDurationInNano(durationInNanoToFrame(durationInNano, frameRate), frameRate)
    }
}
