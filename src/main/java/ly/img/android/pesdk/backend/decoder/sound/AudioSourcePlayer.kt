/*
 * Plays an audio source through an AudioTrack on a background loop thread, writing one buffer of
 * interleaved 16-bit stereo samples per loop pass. The mute, foreground, playing and audioSource
 * setters recompute a DecodeGate, and the loop thread blocks on that gate whenever playback
 * conditions fail. play() lazily starts the thread under a lock, and stop() releases it and the
 * source. The read position advances from currentIndex. When usePreviewTime is set, it follows the
 * video player time; otherwise a pending seekTime overrides it.
 */
package ly.img.android.pesdk.backend.decoder.sound

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Process
import android.util.Log
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.AudioDataSource.timeConverter.timeToIndex
import ly.img.android.pesdk.utils.AudioSource2
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.LoopState
import ly.img.android.pesdk.utils.LoopThread
import ly.img.android.pesdk.utils.clear
import sync.DecodeGate

/**
 * Decodes an audio source from the current timestamp and plays it
 * continuously in a playback thread.
 */
class AudioSourcePlayer(
    final override var stateHandler: StateHandler,
    audioSource: AudioSource2? = null,
    private val usePreviewTime: Boolean = false,
    /**
     * With this option the Player will mute itself when global settings mute state changes
     */
    private val listenToGlobalMuteState: Boolean = false
) : StateHandlerOwner {

    /**
     * Pending seek time, with -1 meaning none. It is written by caller threads and consumed once
     * by the loop thread, hence volatile.
     */
    @Volatile
    private var seekTime = -1L

    var audioSource: AudioSource2? = audioSource
        set(value) {
            field = value
            // A new source restarts from time 0, but only on the non-preview path, since seekTime
            // is read only there.
            seekTime = 0L
            updateShouldDecodeAndPlay()
        }


    private val trimSettings by lazy { stateHandler.obtainSettings(TrimSettings::class.java) }
    private val videoPlayState by lazy { stateHandler.obtainSettings(VideoState::class.java) }

    private var isMuted = trimSettings.isMuted
        set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }
    private var appIsInForeground = true
        set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }
    var isPlaying = false
        private set(value) {
            field = value
            updateShouldDecodeAndPlay()
        }

    var isStopped = false

    private val startLock = ReentrantLock(true)
    /**
     * Starts closed because isPlaying is false at construction. The setters keep it in sync from
     * then on.
     */
    private var doDecodeAndPlay = DecodeGate(!isMuted && appIsInForeground && isPlaying)

    private var currentIndex = 0L
    private var lastPlayedIndex = -1L
    private var recentlyPlayedIndex = -1L
    private val lastPreviewTime = -1L

    /**
     * Unlike the loop's own check, this also requires a non-null source, so a player without a
     * source stays parked on the gate.
     */
    private fun updateShouldDecodeAndPlay() {
        doDecodeAndPlay.isOpen = !isMuted &&
                appIsInForeground &&
                isPlaying &&
                audioSource != null &&
                !videoPlayState.isNeedsInitialSeek
    }

    private val audioDecoderRunnable: (LoopState) -> Unit = { state ->

        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)

        val audioTrack = AudioTrack(
            AudioManager.STREAM_MUSIC,
            SAMPLE_RATE, // sampleRate
            AudioFormat.CHANNEL_OUT_STEREO, // channelConfig
            AudioFormat.ENCODING_PCM_16BIT, // audioFormat
            bufferSize, // bufferSizeInBytes
            AudioTrack.MODE_STREAM // mode
        )

        while (state.isRunning) {

            // If any condition fails, nothing is written and the thread waits on the gate, up to
            // one second, before checking again.
            if (appIsInForeground && !isMuted && isPlaying && !videoPlayState.isNeedsInitialSeek) {
                // Indices count frames (one sample per channel), so index = time × SAMPLE_RATE.
                var indexToPlay = currentIndex
                val expectedTime = AudioDataSource.MediaTime(indexToPlay, SAMPLE_RATE)
                if (usePreviewTime) {
                    val previewTime = videoPlayState.playerTime
                    if (previewTime == lastPreviewTime) {
                       indexToPlay = lastPlayedIndex
                    } else if (expectedTime < (previewTime - bufferTime) || expectedTime > (previewTime + bufferTime)) {
                        // Give it a boost to near the position we are playing
                        indexToPlay = videoPlayState.playerTime.timeToIndex(SAMPLE_RATE)

                        Log.i(
                            "audio-play",
                            "Correct time shifted index ${videoPlayState.playerTime.timeToIndex(SAMPLE_RATE)} $currentIndex"
                        )
                    }
                } else if (seekTime >= 0) {
                    // The seek is converted to a frame index and then cleared, so it applies to
                    // exactly one pass.
                    indexToPlay = seekTime.timeToIndex(SAMPLE_RATE)
                    seekTime = -1
                }

                val playState = audioTrack.playState
                if (playState != AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play()
                }
                if (recentlyPlayedIndex != indexToPlay) {
                    // Advances to the index returned by playAudioAt, normally startIndex plus the
                    // frames just written.
                    currentIndex = playAudioAt(audioTrack, indexToPlay)
                }
            } else {
                doDecodeAndPlay.awaitOpening(1000)
            }
        }
        audioTrack.flush()
        audioTrack.release()
    }
    /**
     * The thread is created and started on first access. Release opens the gate first so a thread
     * waiting in awaitOpening wakes and can observe that it should finish.
     */
    private var decoderThread = LazyValue(
        onRelease = {
            this.doDecodeAndPlay.isOpen = true
            it.onFinished()
        },
        onCreateValue = {
            LoopThread("AudioSourceMixPlayer decoder", audioDecoderRunnable).apply {
                start()
            }
        })

    /**
     * Holds bufferSize/2 shorts because 16-bit PCM takes two bytes per sample. For example, 8192
     * bytes gives 4096 shorts, which is 2048 stereo frames per write.
     */
    private val sourceSampleBuffer = ShortArray(bufferSize / 2)

    init {
        stateHandler.register(this)
    }

    /**
     * Reads from the source only when startIndex differs from lastPlayedIndex. Otherwise the
     * cleared buffer is written unchanged. On an exception it returns startIndex, so the next pass
     * retries the same position.
     */
    private fun playAudioAt(
        audioTrack: AudioTrack,
        startIndex: Long = Long.MAX_VALUE
    ): Long {
        try {
            val sizeOfBufferInIndices = sourceSampleBuffer.size / CHANNEL_COUNT
            var newIndex = startIndex + sizeOfBufferInIndices
            sourceSampleBuffer.clear()
            audioSource?.let { audioSource ->
                if (lastPlayedIndex != startIndex) {
                    // The source reports the next index itself, which may differ from startIndex
                    // plus the buffer length.
                    newIndex = audioSource.readData(sourceSampleBuffer, startIndex, SAMPLE_RATE, CHANNEL_COUNT)
                    lastPlayedIndex = startIndex
                }
            }
            audioTrack.write(sourceSampleBuffer, 0, sourceSampleBuffer.size)

            return newIndex
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return startIndex
    }

    /**
     * Release the object if it is deleted by gc.
     */
    protected fun finalize() {
        // Also called directly by release(), before stop().
        stateHandler.unregister(this)
    }

    fun onAppPause() {
        appIsInForeground = false
    }

    fun onAppResume() {
        appIsInForeground = true
    }

    fun onAppStop() {
        stop()
    }

    fun onMuteChange() {
        // The global mute state is ignored unless the player was built to follow it.
        if (listenToGlobalMuteState) {
            isMuted = trimSettings.isMuted
        }
    }

    /**
     * The thread stays alive and only waits on the now-closed gate.
     */
    fun pause() {
        isStopped = false
        isPlaying = false
    }

    fun play() {
        isStopped = false
        isPlaying = true
        // The fair lock serializes concurrent play() calls around the lazy thread creation.
        startLock.withLock {
            decoderThread.value
        }
    }

    fun release() {
        finalize()
        stop()
    }

    fun stop() {
        // Resets to time 0, so a later play on the non-preview path restarts from the beginning.
        seekTime = 0
        isPlaying = false
        isStopped = true
        decoderThread.release()
        audioSource?.release()
    }

    companion object {
        const val SAMPLE_RATE = 44100
        const val CHANNEL_COUNT = 2
        /**
         * The minimum size the device accepts for this format, so the value varies between
         * devices.
         */
        private val bufferSize = AudioTrack.getMinBufferSize(
            SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT
        )
        private val bufferTime = AudioDataSource.timeConverter.bufferToTime(bufferSize, SAMPLE_RATE, CHANNEL_COUNT)

    }

}
