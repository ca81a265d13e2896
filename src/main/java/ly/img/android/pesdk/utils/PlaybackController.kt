package ly.img.android.pesdk.utils

/**
 * The playback clock of a video in nanoseconds. While playing, the time runs on and loops within
 * the range, if one is set.
 */
class PlaybackController {
    private var rangeStart = 0L
    private var rangeEnd = -1L
    private var baseTime = 0L
    private var startedAt = 0L
    private var isPlaying = false

    private fun now() = System.nanoTime()

    /** True if the range ends after its start. */
    @Synchronized
    fun hasRange() = rangeEnd > rangeStart

    /** Sets the range from [start] to [end]; an end not after the start means no range. */
    @Synchronized
    fun setRange(start: Long, end: Long) {
        val time = getTime()
        rangeStart = start
        rangeEnd = end
        setTime(time)
    }

    @Synchronized
    fun getTime(): Long {
        val time = if (isPlaying) baseTime + (now() - startedAt) else baseTime
        return if (hasRange() && time >= rangeEnd) rangeStart + (time - rangeStart) % (rangeEnd - rangeStart) else time
    }

    /** Moves the time to [time], kept within the range. */
    @Synchronized
    fun setTime(time: Long) {
        baseTime = if (hasRange()) time.coerceIn(rangeStart, rangeEnd - 1) else time
        startedAt = now()
    }

    @Synchronized
    fun play() {
        if (!isPlaying) {
            startedAt = now()
            isPlaying = true
        }
    }

    /** Moves the time to [time] and plays from there. */
    @Synchronized
    fun play(time: Long) {
        setTime(time)
        play()
    }

    @Synchronized
    fun pause() {
        baseTime = getTime()
        isPlaying = false
    }
}
