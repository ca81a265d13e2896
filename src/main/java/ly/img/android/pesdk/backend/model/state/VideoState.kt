package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.PartChangeListener
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.PlaybackController

/**
 * Keeps track of the required state to present a Video
 *
 * This uses the [LoadState] and [TrimSettings]
 */
open class VideoState : ImglyState(), PartChangeListener {

    /**
     * The internal current Video
     */
    var video: VideoPart? = null
        set(video) {
            val previous: VideoPart? = field

            // Detach from the outgoing part first, so its later edits no longer move this state's
            // trim range.
            if (previous != video) previous?.removeListener(this)

            // Assigning the current part again changes no time or range and posts no state event.
            if (field != video) {
                field = video

                if (video != null) {
                    video.addListener(this)
                    // Apply the new part's start and end as the playback range now, without
                    // waiting for a change event.
                    onPartChanged(video)

                    // With a range set, the time starts at 0; otherwise it starts at the part's
                    // own start time.
                    if (playbackController.hasRange()) {
                        playbackController.setTime(0L)
                    } else {
                        playbackController.setTime(video.startTime)
                    }
                } else {
                    // With no part, the playback range falls back to the trim settings.
                    resetTrimRange()
                    playbackController.setTime(0L)
                }

                markChanged("VideoState.VIDEO_SELECTED")
            }
        }

    //region SettingsManger

    private val loadState: LoadState by lazy {
        obtainSettings(LoadState::class.java)
    }
    private val trimSettings: TrimSettings by lazy {
        obtainSettings(TrimSettings::class.java)
    }
    //endregion

    //region Getter

    /**
     * Returns TRUE if the UI is in a seeking situation
     */
    var isSeeking: Boolean = false
        private set

    // Blocks the playing state while true; nothing in this class sets it
    private var isPlaybackSuspended: Boolean = false

    /**
     * Returns TRUE if the loaded Video is playing
     */
    var isPlaying: Boolean = true
        get() = field && !isPlaybackSuspended
        private set

    /**
     * Returns TRUE if the current seek was started as a trim seek
     */
    var isTrim: Boolean = false
        private set

    //endregion

    //region Time

    /**
     * Get the public duration of the video in nanoseconds
     */
    var duration: Long = -1
        get() {
            // -1 means not yet known. The duration is read from the source's format info on first
            // access. It stays -1, and is retried on each read, while no source or info is
            // available.
            if (field == -1L) {
                loadState.videoSource?.fetchFormatInfo()?.let { info ->
                    field = info.durationInNano
                }
            }
            return field
        }

    /**
     * Get the public current time of the video in nanoseconds.
     * Set this when a new presentationTime frame is ready
     */
    var presentationTime: Long = 0L
        set(value) {
            if (field != value) {
                field = value
                markChanged("VideoState.PRESENTATION_TIME")
            }
        }

    /**
     * Get the current time of the video in nanoseconds, including the trim start time
     */
    fun getTrimmedPresentationTime(): Long {
        // presentationTime is counted from the trim start. For example, 2 s shown with a 5 s trim
        // start gives 7 s.
        return presentationTime + trimSettings.clampedStartTime
    }

    private val playbackController = PlaybackController()

    /**
     * Get the current time of the video player in nanoseconds
     */
    val playerTime: Long
        get() = playbackController.getTime()

    /**
     * Returns TRUE if this VideoState required to be seek on startup
     */
    var isNeedsInitialSeek: Boolean = true
        private set

    /**
     * Returns TRUE if the real frame is ready to render
     */
    @Volatile
    var isFrameReady: Boolean = true

    /**
     * The last requested seek-time
     * @see {requestSeek}
     */
    private var requestedSeekTime: Long = -1L
    //endregion

    //region Range

    private var rangeMin: Long = 0
    private var rangeMax: Long = 0
    private fun resetTrimRange() {
        rangeMin = 0L
        // rangeMax -1 marks that no part range applies, so initTrimRange will set the trim
        // settings range again.
        rangeMax = -1L
        playbackController.setRange(trimSettings.clampedStartTime, trimSettings.clampedEndTime)
    }

    private fun applyTrimRange(startInNano: Long, endInNano: Long) {
        rangeMin = startInNano
        rangeMax = endInNano
        playbackController.setRange(startInNano, endInNano)
    }
    //endregion

    //region Calls
    /**
     * Call this on failing to open the given Video-Source
     */
    fun reportVideoBroken(video: VideoPart) {
        // Only a failure of the loaded source is reported to the load state; other parts just post
        // an event.
        if (loadState.videoSource == video.videoSource) {
            loadState.onSourceBroken()
            markChanged("VideoState.SOURCE_VIDEO_BROKEN")
        } else {
            markChanged("VideoState.VIDEO_BROKEN")
        }
    }

    fun markVideoReady() {
        // The seek to 0 runs once, on the first ready signal only.
        if (isNeedsInitialSeek) {
            updatePreviewTime(0L)
            isNeedsInitialSeek = false
        }
        markChanged("VideoState.VIDEO_READY")
    }

    /**
     * Call this to reset current (e.g. when the source has changed)
     */
    protected fun resetVideo() {
        // Clear the duration first so the next read fetches it again. Setting video to null then
        // resets the range and time.
        duration = -1
        video = null
    }

    protected fun resetPlayback() {
        updatePreviewTime(0L)
        isFrameReady = true
        presentationTime = 0
    }

    protected fun initTrimRange() {
        // A rangeMax of 0 or -1 means no part range was applied. A part's range is left in place.
        if (rangeMax <= 0) {
            playbackController.setRange(
                trimSettings.clampedStartTime, trimSettings.clampedEndTime
            )
        }
    }


    open fun requestNextFrame() {
        markChanged("VideoState.REQUEST_NEXT_FRAME")
    }

    //endregion

    //region Change
    /**
     * Request a seek to the video.
     * After a seek has complete the [isFrameReady] will be true
     */
    fun requestSeek(timeInNanoseconds: Long) {
        this.requestedSeekTime = timeInNanoseconds
        this.playbackController.setTime(timeInNanoseconds)
        markChanged("VideoState.REQUEST_SEEK")
    }

    /**
     * Marks the beginning of a Seek state on the UI
     */
    @Suppress("MemberVisibilityCanBePrivate")
    open fun startSeek(pauseVideo: Boolean = true,
                       isTrim: Boolean = false) {

        if (isPlaying) {
            // With pauseVideo, isPlaying is cleared, so stopSeek leaves playback stopped.
            // Otherwise only the controller pauses, and stopSeek resumes it because isPlaying is
            // still true.
            if (pauseVideo) {
                stopPlayback()
            } else {
                playbackController.pause()
            }
        }

        isSeeking = true
        this.isTrim = isTrim
        markChanged("VideoState.SEEK_START")
    }


    override fun onPartChanged(part: VideoPart) {
        video?.let { video ->
            applyTrimRange(video.startTime, video.endTime)
        }
    }

    /**
     * Marks the beginning of a Playback state
     */
    open fun startPlayback() {
        isPlaying = true
        syncPlayer()
        markChanged("VideoState.VIDEO_START")
    }

    private fun syncPlayer() {
        // Seeking always holds the controller paused, even while isPlaying is true.
        if (isPlaying && !isSeeking) {
            playbackController.play()
        } else {
            playbackController.pause()
        }
    }

    /**
     * Marks the end of a Seek state on the UI
     */
    open fun stopSeek() {
        isSeeking = false
        isTrim = false
        syncPlayer()
        markChanged("VideoState.SEEK_STOP")
    }

    /**
     * Marks the ending of a Playback state
     */
    open fun stopPlayback() {
        isPlaying = false
        syncPlayer()
        markChanged("VideoState.VIDEO_STOP")
    }

    /**
     * Updates the time of the video
     * @param resumePlayback if paused, still tries to resume at the given position
     */
    fun updatePreviewTime(timeInNanoseconds: Long, resumePlayback: Boolean = isPlaying) {
        // The default reads isPlaying at call time, so a playing video keeps playing from the new
        // position.
        if (resumePlayback) {
            playbackController.play(timeInNanoseconds)
        } else {
            playbackController.setTime(timeInNanoseconds)
        }
    }

    //endregion
}
