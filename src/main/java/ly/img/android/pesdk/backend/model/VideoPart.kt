package ly.img.android.pesdk.backend.model

import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * One clip of the video composition: a trimmed piece of a video source, linked to the parts
 * before and after it. Times are in nanoseconds; global times count from the composition start,
 * local times from the start of the source.
 */
interface VideoPart {
    val videoSource: VideoSource
    val audioSource: AudioSource

    /** Local time the part starts at. */
    var trimStart: Long

    /** Local time the part ends at. */
    var trimEnd: Long

    /** Trimmed length. */
    val duration: Long

    /** Length of the whole source. */
    val sourceDuration: Long

    val previousPart: VideoPart?
    val nextPart: VideoPart?

    /** Global time the part starts at: the end of the part before it. */
    val startTime: Long

    /** Global time the part ends at. */
    val endTime: Long

    val isLast: Boolean

    /** Global [time] to local time, kept within the trim range with [clampToSupportedBounds]. */
    fun toLocalTime(time: Long, clampToSupportedBounds: Boolean): Long

    /** Local [time] to global time. */
    fun toGlobalTime(time: Long): Long

    /** True if the part is trimmed. */
    fun hasDurationChanged(): Boolean

    /** [listener] is told when the part's trim changes. */
    fun addListener(listener: PartChangeListener)

    fun removeListener(listener: PartChangeListener)

    fun linkPrevious(part: VideoPart?)

    fun linkNext(part: VideoPart?)
}
