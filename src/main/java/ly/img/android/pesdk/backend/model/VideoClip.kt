package ly.img.android.pesdk.backend.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A [VideoClip] is a representation of the source video file
 * and its start and end time (the actual used part).
 */
open class VideoClip : Parcelable {
    /**
     * startTime and endTime are stored as given. Nothing checks them against each other or against
     * the source.
     */
    private var videoSource: VideoSource

    /**
     * The video start time
     */
    private var startTime: Long

    /**
     * The video end time
     */
    private var endTime: Long


    /**
     * Creates a [VideoClip] with a source [uri] file and its start and end time.
     */
    @JvmOverloads
    constructor(uri: Uri, startTime: Long = 0, endTime: Long = -1) :
            this(VideoSource.create(uri), startTime, endTime)


    /**
     * Creates a [VideoClip] with the source [videoSource] file and its start and end time.
     */
    @JvmOverloads
    constructor(
        videoSource: VideoSource,
        startTime: Long = 0,
        endTime: Long = -1
    ) : super() {
        this.videoSource = videoSource
        this.startTime = startTime
        this.endTime = endTime

    }

    /**
     * The video end time
     */
    open fun getEndTime(): Long {
        return endTime
    }

    /**
     * The video start time
     */
    open fun getStartTime(): Long {
        return startTime
    }

    open fun getVideoSource(): VideoSource {
        return videoSource
    }

    open fun setEndTime(endTime: Long) {
        this.endTime = endTime
    }

    open fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The open getters are used, so a subclass's overridden values are what gets written. The
        // order must match the parcel constructor.
        dest.writeParcelable(getVideoSource(), flags)
        dest.writeLong(getStartTime())
        dest.writeLong(getEndTime())
    }

    constructor(parcel: Parcel) {
        // Throws if the parcel held a null source, because videoSource is non-null.
        videoSource =
            parcel.readParcelable<VideoSource>(VideoSource::class.java.classLoader)!!
        startTime = parcel.readLong()
        endTime = parcel.readLong()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoClip> = object : Parcelable.Creator<VideoClip> {
            override fun createFromParcel(source: Parcel): VideoClip {
                return VideoClip(source)
            }

            override fun newArray(size: Int): Array<VideoClip?> {
                return arrayOfNulls(size)
            }
        }
    }
}
