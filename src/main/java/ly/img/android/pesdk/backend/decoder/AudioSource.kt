package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.AudioSource2
import ly.img.android.pesdk.utils.UriUtils

/**
 * An audio file, or the sound track of a video, given by its Uri. Metadata and format are read
 * once and kept.
 */
class AudioSource private constructor(uri: Uri?) : Parcelable {

    @Volatile
    private var uri: Uri? = uri

    /**
     * The tags of the file. [cover] is the embedded picture, null when there is none.
     */
    class Metadata(val title: String?, val artist: String?, val cover: Bitmap?)

    /**
     * The format of the audio track.
     */
    class FormatInfo(val durationInNanoseconds: Long, val sampleRate: Int, val channelCount: Int) {
        /**
         * The duration in whole seconds: 3.9 s gives 3.
         */
        fun getDurationInSeconds(): Int = (durationInNanoseconds / 1_000_000_000L).toInt()
    }

    private val metadata by lazy {
        uri?.let { source ->
            withRetriever(source) {
                Metadata(
                    title = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                    artist = it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    cover = it.embeddedPicture?.let { data -> BitmapFactory.decodeByteArray(data, 0, data.size) }
                )
            }
        } ?: Metadata(null, null, null)
    }

    private val formatInfo by lazy {
        val (extractor, track) = openAudioTrack() ?: return@lazy null
        try {
            val format = extractor.getTrackFormat(track)
            FormatInfo(
                durationInNanoseconds = if (format.containsKey(MediaFormat.KEY_DURATION)) format.getLong(MediaFormat.KEY_DURATION) * 1000 else 0L,
                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            )
        } finally {
            extractor.release()
        }
    }

    /**
     * Title, artist and cover of the file; all null when the file has no tags or can't be read.
     */
    fun fetchMetadata(): Metadata = metadata

    /**
     * The format of the audio track; null when there is no audio track.
     */
    fun fetchFormatInfo(): FormatInfo? = formatInfo

    /**
     * A PCM reader over this source.
     */
    fun createPCMAudioData(): AudioSource2 = AudioDataSource(this)

    /**
     * Replaces a Uri the decoders can't open directly (an asset or a download) by a local copy.
     */
    fun cacheUriIfNeeded(stateHandler: StateHandler) {
        uri = uri?.let { UriUtils.resolveUri(stateHandler, it) ?: it }
    }

    /**
     * Opens an extractor on the source with its first audio track selected, or null.
     */
    internal fun openAudioTrack(): Pair<MediaExtractor, Int>? = uri?.let { openTrack(it, "audio/") }

    override fun equals(other: Any?) = other is AudioSource && other.uri == uri

    override fun hashCode() = uri?.hashCode() ?: 0

    override fun toString() = "AudioSource($uri)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioSource> {
            override fun createFromParcel(parcel: Parcel) = AudioSource(parcel.readParcelable<Uri>(Uri::class.java.classLoader))
            override fun newArray(size: Int) = arrayOfNulls<AudioSource>(size)
        }

        @JvmStatic
        fun create(uri: Uri): AudioSource = AudioSource(uri)

        /**
         * The sound track of [videoSource]; an empty video gives a source without audio.
         */
        @JvmStatic
        fun create(videoSource: VideoSource): AudioSource = AudioSource(videoSource.sourceAsUri)

        /**
         * Opens an extractor on [uri] and selects the first track whose mime type starts with
         * [mimePrefix]; null when the file can't be read or has no such track.
         */
        internal fun openTrack(uri: Uri, mimePrefix: String): Pair<MediaExtractor, Int>? {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(AppContext.getContext(), uri, null)
                for (i in 0 until extractor.trackCount) {
                    if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true) {
                        extractor.selectTrack(i)
                        return extractor to i
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            extractor.release()
            return null
        }

        internal fun <T> withRetriever(uri: Uri, block: (MediaMetadataRetriever) -> T?): T? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(AppContext.getContext(), uri)
                block(retriever)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } finally {
                retriever.release()
            }
        }
    }
}
