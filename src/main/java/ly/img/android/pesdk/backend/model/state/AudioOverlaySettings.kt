package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.MathUtils

/**
 * The audio track played over the video: which track, where in it the video starts, and how it is
 * balanced against the video's own sound.
 */
open class AudioOverlaySettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * The overlay track, null for none.
     */
    var audioTrack: AudioTrackAsset? by defaultProperty<AudioOverlaySettings, AudioTrackAsset?>(
        null, RevertStrategy.PRIMITIVE, "AudioOverlaySettings.AUDIO_TRACK", feature = Feature.AUDIO
    )

    /**
     * The time in the track, in nanoseconds, that plays at the start of the video. Negative values
     * start the track that much later in the video.
     */
    var offset: Long by defaultProperty(0L, RevertStrategy.PRIMITIVE, "AudioOverlaySettings.OFFSET", feature = Feature.AUDIO)

    private var volumeValue: Float by defaultProperty(0f, RevertStrategy.PRIMITIVE, "AudioOverlaySettings.VOLUME", feature = Feature.AUDIO)

    /**
     * Balance between the video's sound (-1) and the track (1); 0 plays both alike. Values outside
     * are pinned to that range.
     */
    var volume: Float
        get() = volumeValue
        set(value) {
            volumeValue = MathUtils.clamp(value, -1f, 1f)
        }

    /**
     * The latest [offset] that still starts inside the track: its duration, 0 without a track.
     */
    val maxStartInNanoseconds: Long
        get() = audioTrack?.audioSource?.fetchFormatInfo()?.durationInNanoseconds ?: 0L

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioOverlaySettings> = object : Parcelable.Creator<AudioOverlaySettings> {
            override fun createFromParcel(source: Parcel) = AudioOverlaySettings(source)
            override fun newArray(size: Int) = arrayOfNulls<AudioOverlaySettings?>(size)
        }
    }
}
