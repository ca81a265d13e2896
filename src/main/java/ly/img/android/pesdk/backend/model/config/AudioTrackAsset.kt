package ly.img.android.pesdk.backend.model.config

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.UUID

import extensions.orElsePutResolved
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.CallbackRegistry

/**
 * Kept intact by code shrinkers, since Android finds CREATOR on this class by name when
 * unparcelling.
 */
@Keep
class AudioTrackAsset : ConfigAsset {

    override val configType = AudioTrackAsset::class.java

    /**
     * The audio source is never null and cannot be replaced; title, artist, cover and duration can
     * still be filled in later.
     */
    val audioSource: AudioSource

    private var title: String?
    private var artist: String?

    internal var cover: ImageSource?
    internal var durationInSeconds: Int = -1

    /**
     * Ids should be unique, because ConfigAsset equality and hashing compare only the id.
     */
    @JvmOverloads
    constructor(
        id: String,
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : super(id) {
        this.audioSource = audioSource
        this.title = title
        this.artist = artist
        this.durationInSeconds = durationInSeconds
        this.cover = cover
    }

    /**
     * The id is "imgly_audio_unknown_" plus a random UUID, so two assets built from the same
     * source never compare equal.
     */
    @JvmOverloads
    constructor(
        audioSource: AudioSource,
        title: String? = null,
        artist: String? = null,
        durationInSeconds: Int = -1,
        cover: ImageSource? = null
    ) : this(
        id = "imgly_audio_unknown_${UUID.randomUUID()}",
        audioSource = audioSource,
        title = title,
        artist = artist,
        durationInSeconds = durationInSeconds,
        cover = cover
    )

    /**
     * Reads in exactly the order writeToParcel writes, after the ConfigAsset fields. The audio
     * source must have been written non-null, or this throws.
     */
    constructor(parcel: Parcel) : super(parcel) {
        audioSource = parcel.readParcelable<AudioSource>(
            AudioSource::class.java.classLoader
        )!!
        title = parcel.readString()
        artist = parcel.readString()
        durationInSeconds = parcel.readInt()
        cover = parcel.readParcelable<ImageSource>(
            ImageSource::class.java.classLoader
        )
    }

    fun getArtist(): String? {
        return artist
    }

    fun setArtist(artist: String?) {
        this.artist = artist
    }

    fun getTitle(): String? {
        return title
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * Fetches the cover or returns null. Does fetch not always return a cover or may return null as an answer.
     * Dependent on [FETCH_THUMBNAIL_FROM_METADATA]
     *
     * @return The coverImageSource
     */
    fun fetchCoverImageSource(): ImageSource? {
        // A cover that is already set always wins. Otherwise the metadata only decides whether a
        // cover exists, and the image is created from the audio source itself. The result goes
        // through orElsePutResolved with the cover property.
        return cover ?: if (FETCH_THUMBNAIL_FROM_METADATA) {
            (if (audioSource.fetchMetadata().cover != null) {
                ImageSource.create(audioSource)
            } else null).orElsePutResolved(::cover)
        } else null
    }

    /**
     * Fetches the cover or returns null. Does fetch not always return a cover or may return null as an answer.
     * Dependent on [FETCH_THUMBNAIL_FROM_METADATA]
     *
     * @return The coverBitmap
     */
    fun fetchCover(): Bitmap? {
        // Null whenever fetchCoverImageSource gives no cover.
        return fetchCoverImageSource()?.bitmap
    }

    /**
     * Fetches the duration in seconds or returns -1 if it is unknown.
     * Dependent on [FETCH_ARTISTS_FROM_METADATA]
     *
     * @return The duration of the audio file
     */
    fun fetchDuration(): Int {
        // Any stored value of 0 or below counts as unknown, so a stored 0 also falls back to the
        // format info. Duration depends on FETCH_ARTISTS_FROM_METADATA, not on the thumbnail flag.
        return when {
            durationInSeconds > 0 -> durationInSeconds
            FETCH_ARTISTS_FROM_METADATA -> {
                // Missing format info gives -1, meaning unknown.
                val formatInfo = audioSource.fetchFormatInfo()
                (formatInfo?.getDurationInSeconds() ?: -1)
                    .orElsePutResolved(::durationInSeconds)
            }
            else -> -1
        }
    }

    /**
     * Fetches the title or returns a valid String. Does fetch always return a title and never return null.
     * Dependent on [FETCH_ARTISTS_FROM_METADATA]
     *
     * @return The title of the audio file
     */
    fun fetchTitle(): String {
        // A stored title wins, then metadata if the flag is on. The result is never null: it is an
        // empty string when neither gives a title.
        return title ?: (if (FETCH_ARTISTS_FROM_METADATA) {
            audioSource.fetchMetadata().title.orElsePutResolved(::title)
        } else null) ?: ""
    }

    /**
     * Fetches the artist or returns a valid String. Does fetch always return a artist and never return null.
     * Dependent on [FETCH_ARTISTS_FROM_METADATA]
     *
     * @return The artist of the audio file
     */
    fun fetchArtist(): String {
        // Same fallback order as fetchTitle: stored value, then metadata, then an empty string.
        return artist ?: (if (FETCH_ARTISTS_FROM_METADATA) {
            audioSource.fetchMetadata().artist.orElsePutResolved(::artist)
        } else null) ?: ""
    }

    /**
     * This order defines the parcel layout, and the Parcel constructor must read the same fields
     * in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(audioSource, flags)

        dest.writeString(title)
        dest.writeString(artist)
        dest.writeInt(durationInSeconds)
        dest.writeParcelable(cover, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioTrackAsset> {
            override fun createFromParcel(source: Parcel): AudioTrackAsset {
                return AudioTrackAsset(source)
            }

            override fun newArray(size: Int): Array<AudioTrackAsset?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * If this property is active, title, artist and duration are fetched from the metadata when they are not set.
         *
         * @default It is true and will return an empty string on each fetch title call if the metadata did not provide a title.
         */
        @JvmField
        var FETCH_ARTISTS_FROM_METADATA: Boolean = true

        /**
         * If this property is active the coverBitmap will return the coverBitmap from the metadata tag if set or null.
         *
         * @default It is true and will return a null coverBitmap on each fetch coverBitmap or coverImageSource call if the metadata
         * did not provide a coverBitmap.
         */
        @JvmField
        var FETCH_THUMBNAIL_FROM_METADATA: Boolean = true


        /**
         * Create a [AudioTrackAsset].
         * This method creates a [AudioTrackAsset] that is flagged as temporary.
         *
         * @param id          the id of the instance; should be unique!
         * @param audioSource the audio source of the AudioTrackAsset
         * @param title       the title of the AudioTrackAsset
         * @param artist      the author of the AudioTrackAsset
         * @param cover       the sample image for the AudioTrackAsset
         * @see AudioTrackAsset
         * @see .create
         */
        @JvmStatic
        fun createTemporaryAsset(
            registry: CallbackRegistry?,
            id: String,
            audioSource: AudioSource,
            title: String? = null,
            artist: String? = null,
            durationInSeconds: Int = -1,
            cover: ImageSource? = null
        ): AudioTrackAsset {
            // Same result as the public constructor that takes an id, but the asset is also
            // flagged as temporary.
            return create(
                registry,
                id,
                audioSource, title, artist, durationInSeconds, cover
            )
        }

        /**
         * Create a [AudioTrackAsset].
         * This method creates a [AudioTrackAsset] with a generated id that is flagged as temporary.
         *
         * @param audioSource the audio source of the AudioTrackAsset
         * @param title       the title of the AudioTrackAsset
         * @param artist      the author of the AudioTrackAsset
         * @param cover       the sample image for the AudioTrackAsset
         * @see AudioTrackAsset
         * @see .create
         */
        @JvmStatic
        fun createTemporaryAsset(
            registry: CallbackRegistry?,
            audioSource: AudioSource,
            title: String? = null,
            artist: String? = null,
            durationInSeconds: Int = -1,
            cover: ImageSource? = null
        ): AudioTrackAsset {
            // The id is generated in the same form as in the constructor without an id.
            return createWithGeneratedId(registry, audioSource, title, artist, durationInSeconds, cover)
        }

        /**
         * Create a [AudioTrackAsset].
         * [.createTemporaryAsset]
         *
         * @param id          the id of the instance; should be unique!
         * @param audioSource the audio source of the AudioTrackAsset
         * @param title       the title of the AudioTrackAsset
         * @param artist      the author of the AudioTrackAsset
         * @param cover       the sample image for the AudioTrackAsset
         * @see AudioTrackAsset
         * @see .createTemporaryAsset
         */
        private fun create(
            registry: CallbackRegistry?,
            id: String,
            audioSource: AudioSource,
            title: String? = null,
            artist: String? = null,
            durationInSeconds: Int = -1,
            cover: ImageSource? = null
        ): AudioTrackAsset {
            return AudioTrackAsset(id, audioSource, title, artist, durationInSeconds, cover).also {
                // The flag is set after construction and before the asset is returned.
                it.flagAsTemporary(registry)
            }
        }

        /**
         * Create a [AudioTrackAsset].
         * [.createTemporaryAsset]
         *
         * @param audioSource the audio source of the AudioTrackAsset
         * @param title       the title of the AudioTrackAsset
         * @param artist      the author of the AudioTrackAsset
         * @param cover       the sample image for the AudioTrackAsset
         * @see AudioTrackAsset
         * @see .createTemporaryAsset
         */
        private fun createWithGeneratedId(
            registry: CallbackRegistry?,
            audioSource: AudioSource,
            title: String? = null,
            artist: String? = null,
            durationInSeconds: Int = -1,
            cover: ImageSource? = null
        ): AudioTrackAsset {
            return create(
                registry,
                "imgly_audio_unknown_${UUID.randomUUID()}",
                audioSource, title, artist, durationInSeconds, cover
            )
        }
    }
}
