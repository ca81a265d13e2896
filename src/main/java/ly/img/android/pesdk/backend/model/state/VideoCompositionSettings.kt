package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.PartChangeListener
import ly.img.android.pesdk.backend.model.VideoClip
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.WeakCallSet
import ly.img.android.pesdk.utils.clamp
import ly.img.android.pesdk.utils.floorMod
import delegates.weakReference

@Suppress("unused", "MemberVisibilityCanBePrivate")
open class VideoCompositionSettings constructor(source: Parcel? = null) : ImglySettings(source) {
    private val videoState: VideoState by lazy { obtainSettings(VideoState::class.java) }
    private val trimSettings: TrimSettings by lazy { obtainSettings(TrimSettings::class.java) }

    private var videosValue: DataSourceArrayList<VideoPart> by DefaultPropertyDelegate(
        DataSourceArrayList<VideoPart>(true),
        DataSourceArrayList::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        ::acquirePartListReadLock,
        ::releasePartListReadLock,
        ::acquirePartListWriteLock,
        ::releasePartListWriteLock
    )
    private var forceReload = false

    fun acquirePartListReadLock() = partListLock.readLock().lock()
    fun releasePartListReadLock() = partListLock.readLock().unlock()
    /**
     * Runs [block] on these settings while holding the part list's read lock.
     */
    fun <T> withPartListReadLock(block: VideoCompositionSettings.() -> T): T {
        acquirePartListReadLock()
        try {
            return block()
        } finally {
            releasePartListReadLock()
        }
    }

    private fun acquirePartListWriteLock() = partListLock.writeLock().lock()
    private fun releasePartListWriteLock() = partListLock.writeLock().unlock()

    /**
     * An empty list gives 0.
     */
    val totalDuration: Long
        get() = (videoList.lastOrNull()?.endTime ?: 0L) - (videoList.firstOrNull()?.startTime
            ?: 0L)

    /**
     * Check if the settings has unsaved changes.
     *
     * @return Return true if a setting has a change otherwise false.
     */
    override fun isDirty(): Boolean {
        val loadSettings = obtainSettings(LoadState::class.java)
        val videoSource = loadSettings.videoSource


        val firstVideoPart = videoList.firstOrNull()

        // Changes count as unsaved when there is more than one part, or when the single part has a
        // different source from the loaded one or has been trimmed.
        return videoList.size > 1 || firstVideoPart != null && (firstVideoPart.videoSource != videoSource
                || firstVideoPart.hasDurationChanged())
    }

    /**
     * Checks if the composition feature is available.
     *
     * @return Returns true if the feature is available, otherwise false.
     */
    final override fun isFeatureEnabled() = isFeatureSupported(Feature.COMPOSITION)

    /**
     * Adds a [VideoClip] to the list of videos.
     *
     * @param videoPart The video clip to add to the list.
     */
    fun addVideo(videoPart: VideoClip) {
        if (videosValue.isEmpty()) {
            // This is the first video, set the video to LoadSettings.
            obtainSettingsFor(LoadSettings::class).apply {
                // An existing sourceUri is kept. It is set even when the composition feature is
                // missing and the clip is not added.
                if (sourceUri == null) {
                    sourceUri = videoPart.getVideoSource().sourceAsUri
                }
            }
        }
        if (isFeatureEnabled()) {
            partListLock.write { videosValue.add(VideoCompositionPart(videoPart).also { it.settings = this }) }
            onUpdateVideoTime()
            markChanged("VideoCompositionSettings.VIDEO_ADDED")
            markChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
        }
    }

    /**
     * Moves the [part] to the position defined by [toPos].
     */
    fun moveVideo(part: VideoPart, toPos: Int) {
        // Removal and insertion share one write lock so readers never see the list without the
        // part. toPos is an index into the list after the part was removed.
        partListLock.write {
            videosValue.remove(part)
            videosValue.add(toPos, part)
        }

        markChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
    }

    /**
     * Removes a [VideoPart] from the list of videos.
     *
     * @param videoPart The part that gets removed.
     */
    fun removeVideo(videoPart: VideoPart?) {
        if (videoPart != null) {
            partListLock.write { videosValue.remove(videoPart) }
            markChanged("VideoCompositionSettings.VIDEO_REMOVED")
            markChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
            onUpdateVideoTime()
        }
    }

    /**
     * Returns the video at the position defined by [atTimeInNano].
     *
     * @param atTimeInNano The position or the time of the video to return.
     * @param offset Add video positions before or after the video at [atTimeInNano].
     * @param loop Loop the video positions
     * @param ignoreTrim Should ignore trim
     */
    fun getPart(
        atTimeInNano: Long, offset: Int = 0,
        loop: Boolean = false, ignoreTrim: Boolean = false,
    ): VideoPart? {
        return partListLock.read {
            videoList.getOrNull(indexAtTime(atTimeInNano, offset, loop, ignoreTrim))
        }
    }

    private class VideoCompositionPart(videoPart: VideoClip, private val uuid: String = UUID.randomUUID().toString()) :
            DataSourceArrayList.Item<VideoPart>, Parcelable, VideoPart {

        constructor(parcel: Parcel) : this(parcel.readParcelable<VideoClip>(VideoClip::class.java.classLoader)!!, parcel.readString()!!)

        override val videoSource: VideoSource = videoPart.getVideoSource()

        override val audioSource: AudioSource = AudioSource.create(videoSource)

        override var trimStart = videoPart.getStartTime()
            set(value) {
                field = value
                // Each trim change recalculates the composition duration, which also resets
                // TrimSettings, before listeners are told.
                notifySettingsChanged()
            }

        /**
         * A non-positive end time in the clip means the full source length, or 0 when the format
         * info is unavailable.
         */
        override var trimEnd = videoPart.getEndTime().takeIf { it > 0 } ?: videoSource.fetchFormatInfo()?.durationInNano ?: 0L
            set(value) {
                field = value
                notifySettingsChanged()
            }

        private val listeners = PartListenerSet()
        var settings: VideoCompositionSettings? by weakReference()

        private fun notifySettingsChanged() {
            settings?.onUpdateVideoTime()
            listeners.onPartChanged(this)
        }

        override val duration: Long
            get() = if (trimEnd > 0L) (trimEnd - trimStart) else sourceDuration

        /**
         * Return the timestamp in nano seconds of this video source (original duration).
         */
        override val sourceDuration: Long
            get() = videoSource.fetchFormatInfo()?.durationInNano ?: 0L

        override var previousPart: VideoPart? = null
            get() = settings?.partListLock?.read { field }
            private set

        override var nextPart: VideoPart? = null
            get() = settings?.partListLock?.read { field }
            private set

        /**
         * The start time is derived by walking previousPart back to the first part, so it follows
         * later changes to earlier parts.
         */
        override val startTime: Long
            get() = previousPart?.endTime ?: 0L
        override val endTime: Long
            get() = startTime + duration
        override val isLast: Boolean
            get() = nextPart == null

        override fun toLocalTime(time: Long, clampToSupportedBounds: Boolean): Long {
            // Example: a part starting at 4s globally with trimStart 1s maps global 6s to local
            // 3s. With clamping the result stays within trimStart..trimEnd.
            val localTime = time - startTime + trimStart
            return if (clampToSupportedBounds) localTime.clamp(trimStart, trimEnd) else localTime
        }

        /**
         * True if a trim is applied, i.e. the part does not cover the whole [VideoSource].
         */
        override fun hasDurationChanged(): Boolean {
            return trimStart != 0L || trimEnd != (videoSource.fetchFormatInfo()?.durationInNano ?: 0L)
        }

        /**
         * This is the inverse of toLocalTime: local 3s maps back to 6s in the same example.
         */
        override fun toGlobalTime(time: Long) =
            time + startTime - trimStart

        override fun addListener(listener: PartChangeListener) {
            listeners.add(listener)
        }

        override fun removeListener(listener: PartChangeListener) {
            listeners.remove(listener)
        }

        override fun linkPrevious(part: VideoPart?) {
            previousPart = part
        }

        override fun linkNext(part: VideoPart?) {
            nextPart = part
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(VideoClip(videoSource, trimStart, trimEnd), flags)
            dest.writeString(uuid)
        }

        override fun describeContents() = 0

        /**
         * Identity is the uuid, so two parts cut from the same clip stay distinct. The uuid is
         * written to the parcel, so equality holds across parceling.
         */
        override fun equals(other: Any?) = if (this === other) {
            true
        } else {
            (other as? VideoCompositionPart)?.uuid.equals(uuid)
        }

        override fun hashCode() = uuid.hashCode()

        /**
         * [PartChangeListener] for the [VideoCompositionPart.listeners].
         */
        private class PartListenerSet : WeakCallSet<PartChangeListener>(), PartChangeListener {
            override fun onPartChanged(part: VideoPart) {
                for (it in this) {
                    it.onPartChanged(part)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<VideoCompositionPart> {
                override fun createFromParcel(parcel: Parcel) = VideoCompositionPart(parcel)
                override fun newArray(size: Int) = arrayOfNulls<VideoCompositionPart>(size)
            }
        }
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun onInitialized() {
        super.onInitialized()
        val videoSource = obtainSettings(LoadState::class.java).videoSource
        if (videoSource != null && videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY && videosValue.size == 0)
            videosValue.add(VideoCompositionPart(VideoClip(videoSource)))
        // The settings reference is held weakly and is not parcelled, so parts restored from a
        // parcel are reattached here.
        videosValue.forEach { (it as VideoCompositionPart).settings = this }
        // An empty list leaves the duration at -1.
        videoState.duration = videoList.lastOrNull()?.endTime ?: -1L
    }

    /**
     * Ensures that the video list contains the loaded video source.
     */
    protected fun ensureVideoSource() {
        // The read lock is released before the write lock is taken further down, because a
        // ReentrantReadWriteLock cannot upgrade a held read lock to a write lock and would block
        // forever.
        acquirePartListReadLock()
        val hasVideoPart = try {
            videoList.firstOrNull()
        } finally {
            releasePartListReadLock()
        }
        if (forceReload || hasVideoPart == null) {
            // With no loaded source this returns before forceReload is cleared, so a pending
            // reload stays pending.
            val videoSource = obtainSettings(LoadState::class.java).videoSource ?: return
            if (videoSource.sourceType != VideoSource.SOURCE_TYPE.EMPTY) {
                if (hasVideoPart?.videoSource != videoSource) {
                    partListLock.write {
                        videosValue.clear()
                        videosValue.add(VideoCompositionPart(VideoClip(videoSource))
                            .also { it.settings = this })
                    }
                    markChanged("VideoCompositionSettings.VIDEO_LIST_CHANGED")
                } else if (hasVideoPart!!.hasDurationChanged()) {
                    hasVideoPart.trimStart = 0L
                    // A trimEnd equal to the source duration makes the part cover the full source.
                    hasVideoPart.trimEnd = hasVideoPart.sourceDuration
                }
                onUpdateVideoTime(false)
            }
            forceReload = false
        }
    }

    /**
     * Set the [forceReload] flag, to reset the video track.
     */
    protected fun setForceReload() {
        forceReload = true
    }

    /**
     * Return the index of the video part based at a given time.
     */
    private fun indexAtTime(atTimeInNano: Long, offset: Int, loop: Boolean, ignoreTrim: Boolean): Int {
        acquirePartListReadLock()
        try {
            var timeOfPart = 0L
            var currentIndex = -1
            var firstIndex = -1
            var lastIndex = -1

            var trimStart = if (ignoreTrim) 0L else trimSettings.clampedStartTime
            val trimEnd = trimSettings.clampedEndTime.takeIf { !ignoreTrim && it >= 0L } ?: totalDuration
            val time = if (loop) {
                // Start from beginning if looping
                (atTimeInNano - trimStart) % (trimEnd - trimStart).coerceAtLeast(1L) + trimStart
            } else {
                // If not looping, clamp to given trimStart and trimEnd
                (if (atTimeInNano in trimStart..trimEnd) atTimeInNano else null) ?: return -1
            }

            videoList.forEachIndexed { i, videoPart ->
                // The first part that ends at or after the trimStart is the first index
                if (videoPart.endTime >= trimStart && firstIndex == -1) {
                    firstIndex = i
                }
                // Last index is the last video part starting before the trimEnd
                if (timeOfPart <= trimEnd) {
                    lastIndex = i
                }
                // If the current index has a lower time the current position is set to that one which makes it easy
                // to find the actual part
                if (timeOfPart <= time) {
                    currentIndex = i
                }
                timeOfPart += videoPart.duration
            }

            if (currentIndex < 0) return -1

            // Apply the offset to the currentIndex, wrapped between first and last index when looping
            val nextIndex = if (loop) {
                (currentIndex + offset - firstIndex).floorMod((lastIndex - firstIndex + 1).coerceAtLeast(1)) + firstIndex
            } else {
                currentIndex + offset
            }
            if (firstIndex > nextIndex || nextIndex > lastIndex) {
                return -1
            }

            // Return the next part index
            return nextIndex
        } finally {
            releasePartListReadLock()
        }
    }

    /**
     * Sets the duration of the [VideoState] to the total video duration.
     *
     * @param resetTrim If true, this will also reset the trim of the [TrimSettings].
     */
    private fun onUpdateVideoTime(resetTrim: Boolean = true) {
        // The duration is the last end time, or -1 for an empty list.
        videoState.duration = videoList.lastOrNull()?.endTime ?: -1L
        if (resetTrim) {
            trimSettings.setStartTimeWithinBounds(0L)
            trimSettings.startTime = -1L
        }
        markChanged("VideoCompositionSettings.VIDEO_START_TIME")
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoCompositionSettings> {
            override fun createFromParcel(source: Parcel) = VideoCompositionSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<VideoCompositionSettings>(size)
        }
    }

    /**
     * The lock is fair, so waiting writers are not starved by a stream of readers.
     */
    private val partListLock: ReentrantReadWriteLock = ReentrantReadWriteLock(true)

    /**
     * The list of all video parts of the composition.
     */
    val videoList: List<VideoPart>
        get() = videosValue
}
