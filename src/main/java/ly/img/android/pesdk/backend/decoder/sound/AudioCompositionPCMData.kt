/*
 * Produces a video composition's audio as PCM shorts by mixing each video part's own audio with an
 * optional overlay track into the caller's buffer. Each part is read through an AudioDataSource
 * that is created on demand and cached per VideoPart under a fair lock. The overlay source is held
 * in a LazyValue and checked against the currently configured track. readData and
 * getBufferFillRate hold the composition's part-list read lock while they walk the parts, and
 * release frees the mix buffer, the overlay source and every cached part source.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.util.Log

import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock

import kotlin.math.max
import kotlin.math.min

import ly.img.android.pesdk.backend.encoder.AudioMixer
import ly.img.android.pesdk.backend.model.VideoPart
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.AudioSource2
import ly.img.android.pesdk.utils.BufferCache
import ly.img.android.pesdk.utils.LazyValue

/**
 * autoPreBuffer reaches only the overlay's AudioDataSource; part sources in getPcm are built
 * without it.
 */
open class AudioCompositionPCMData(override var stateHandler: StateHandler, autoPreBuffer: Boolean = false) : AudioSource2,
    StateHandlerOwner {
    val videoCompositionSettings: VideoCompositionSettings by lazy { stateHandler.getStateModel(VideoCompositionSettings::class.java) }
    val audioOverlaySettings: AudioOverlaySettings by lazy { stateHandler.getStateModel(AudioOverlaySettings::class.java) }
    val trimSettings: TrimSettings by lazy { stateHandler.getStateModel(TrimSettings::class.java) }
    /**
     * Keyed by VideoPart. Entries are added only by getPcm and are removed by clearUnusedPcmCache
     * and release.
     */
    private val pcmCaches = HashMap<Any, AudioDataSource>()
    private val cachesLock = ReentrantLock(true)

    private val audioOverlayPcm = LazyValue<AudioDataSource?>(
        {
            // Compares the held source's audio with the overlay now configured; with no held
            // source and no overlay both sides are null and equal.
            it?.audioSource != audioOverlay?.audioSource
        },
        {
            it?.release()
        },
        {
            // Yields null when no overlay track is set or the track has no audio source.
            audioOverlay?.audioSource?.let { audioSource ->
                AudioDataSource(audioSource, autoPreBuffer)
            }
        }
    )

    private var mixBufferCache = BufferCache<ShortArray>()

    /**
     * Releases and drops every cached part source, whether or not it is still in use; getPcm
     * recreates them on next access.
     */
    protected fun clearUnusedPcmCache() {
        cachesLock.lock()
        try {
            pcmCaches.values.forEach { it.release() }
            pcmCaches.clear()
        } finally {
            cachesLock.unlock()
        }
    }

    /**
     * Trim start, start time and trim end are each converted to a sample index at the requested
     * rate through AudioDataSource.toIndex.
     */
    private fun VideoPart.firstIndex(sampleRate: Int): Long = AudioDataSource.toIndex(trimStart, sampleRate)

    private fun VideoPart.indexShiftOf(sampleRate: Int): Long = AudioDataSource.toIndex(startTime, sampleRate)

    private fun VideoPart.lastIndex(sampleRate: Int): Long = AudioDataSource.toIndex(trimEnd, sampleRate)

    /**
     * Lookup and creation happen under one lock, so concurrent callers never build two sources for
     * the same part.
     */
    private fun getPcm(videoPart: VideoPart): AudioDataSource {
        cachesLock.lock()
        try {
            var pcm = pcmCaches[videoPart]
            if (pcm == null) {
                Log.i("audio", "create PCM fetch this ${videoPart.audioSource.fetchMetadata().title}")
                pcm = AudioDataSource(videoPart.audioSource)
                pcmCaches[videoPart] = pcm
            }
            return pcm
        } finally {
            cachesLock.unlock()
        }
    }

    val audioOverlay: AudioTrackAsset?
        get() = audioOverlaySettings.audioTrack

    override fun readData(buffer: ShortArray, startIndex: Long, destinationSampleRate: Int, destinationOutputChannelCount: Int): Long {
        val volume = audioOverlaySettings.volume
        val clampedStartTime = trimSettings.clampedStartTime
        videoCompositionSettings.acquirePartListReadLock()

        try {
            val videoList = videoCompositionSettings.videoList
            // Below full overlay volume the video audio is mixed in, otherwise only the overlay is read.
            if (volume < 1f) {
                // The mix buffer is reused while its size matches the output buffer.
                val mixBufferCache = mixBufferCache
                val mixBufferHolder = mixBufferCache.holder
                // The cached mix buffer stays valid only while its length equals the output
                // buffer's length.
                mixBufferHolder.valid = mixBufferCache.value?.size == buffer.size
                var mixBuffer = mixBufferHolder.cache.value
                if (mixBuffer == null || !mixBufferHolder.valid) {
                    // The outgoing buffer is handed to the cache's release callback before being
                    // replaced.
                    mixBuffer?.let { mixBufferHolder.cache.onRelease(it) }

                    mixBuffer = ShortArray(buffer.size)
                    mixBufferHolder.cache.value = mixBuffer
                }

                for (video in videoList) {
                    val firstIndex = video.firstIndex(destinationSampleRate)
                    val lastIndex = video.lastIndex(destinationSampleRate)
                    // Maps an output index onto the part's own audio. With an index shift of 1000
                    // and a firstIndex of 500, output index 1200 fetches part index 700.
                    val fetchIndex = startIndex - video.indexShiftOf(
                        destinationSampleRate
                    ) + firstIndex

                    // Only the buffer's first sample is tested against the trim range, and parts
                    // outside it contribute nothing.
                    if (fetchIndex in firstIndex..lastIndex) {
                        val pcm = getPcm(video)
                        // Each part's read overwrites mixBuffer before it is mixed into buffer;
                        // this method does not clear buffer beforehand.
                        pcm.readData(mixBuffer, fetchIndex, destinationSampleRate, destinationOutputChannelCount)
                        AudioMixer.mixer.mix(buffer, mixBuffer)
                    }
                }
                // The overlay is mixed only for volumes from -1 up to, but not including, 1.
                if (volume >= -1f) {
                    audioOverlayPcm.value?.let {
                        // The overlay is shifted by its offset minus the clamped trim start. If
                        // that difference converts to 300 indices, output index 1000 reads overlay
                        // index 1300.
                        it.readData(mixBuffer,
                                startIndex + AudioDataSource.toIndex(audioOverlaySettings.offset - clampedStartTime, destinationSampleRate), destinationSampleRate, destinationOutputChannelCount)
                        AudioMixer.mixer.mix(buffer, mixBuffer, volume)
                    }
                }
            } else {
                // At volume 1 or above, the parts' audio is not read at all and the overlay is
                // written straight into buffer; with no overlay, buffer is left untouched.
                audioOverlayPcm.value?.let {
                    it.readData(buffer,
                            startIndex + AudioDataSource.toIndex(audioOverlaySettings.offset - clampedStartTime, destinationSampleRate), destinationSampleRate, destinationOutputChannelCount)
                }
            }
        } finally {
            videoCompositionSettings.releasePartListReadLock()
        }

        // The return value advances by frames, not shorts: a 2048-short buffer with 2 channels
        // returns startIndex + 1024.
        return startIndex + buffer.size / destinationOutputChannelCount
    }

    /**
     * Returns the Filling rate of the Buffer
     *
     * @param startIndex             the start sample index
     * @param minIndex               the current playback time
     * @param destinationSampleRate  the desired output sample rate.
     * @return the filling rate of the buffer. 1.0 means the buffer is completely full,
     * 0.0 means the buffer is completely empty.
     */
    open fun getBufferFillRate(startIndex: Long, minIndex: Long, destinationSampleRate: Int): Float {
        // Starts full and keeps the lowest fill rate reported by any relevant source.
        var fill = 1.0f

        videoCompositionSettings.acquirePartListReadLock()
        try {
            val videoList = videoCompositionSettings.videoList
            // minIndex is passed through toIndex before it is compared with part positions.
            val indexTime = AudioDataSource.toIndex(minIndex, destinationSampleRate)

            for (video in videoList) {
                val audioOnVideoShiftedIndex = indexTime - video.indexShiftOf(
                        destinationSampleRate
                )
                val firstIndex = video.firstIndex(destinationSampleRate)
                // Parts whose end lies before the current position are skipped, and positions
                // before a part's first index are raised to it.
                if (audioOnVideoShiftedIndex < video.lastIndex(destinationSampleRate)) {
                    fill = min(
                            fill, getPcm(video).getFillRate(
                            startIndex,
                            max(audioOnVideoShiftedIndex, firstIndex),
                            destinationSampleRate
                    )
                    )
                }
            }
            // Here the overlay position uses its offset alone, floored at 0 below.
            val overlayIndex = AudioDataSource.toIndex(
                    audioOverlaySettings.offset,
                    destinationSampleRate
            )
            audioOverlayPcm.value?.let {
                fill = min(
                        fill,
                        it.getFillRate(
                                startIndex,
                                max(indexTime - overlayIndex, 0L),
                                destinationSampleRate
                        )
                )
            }
        } finally {
            videoCompositionSettings.releasePartListReadLock()
        }
        return fill
    }

    override fun release() {
        mixBufferCache.clear()
        audioOverlayPcm.release()
        pcmCaches.iterator().forEach { it.value.release() }
        pcmCaches.clear()
    }

    /**
     * Delegates to the default close of AudioSource2.
     */
    override fun close() {
        super<AudioSource2>.close()
    }
}
