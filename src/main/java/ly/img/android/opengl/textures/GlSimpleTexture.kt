/*
 * Decodes a video with MediaCodec straight into an external OES texture, using a SurfaceTexture
 * and Surface built on this texture's name as the decoder output. setTime opens the extractor and
 * decoder on first use, seeks when needed, then feeds samples and drains output until the frame
 * covering the wanted time arrives. The decoder renders that frame to the surface. The
 * frame-available listener signals a condition, and showFrame waits on it before latching the
 * frame into the texture. frameTime and frameDuration record what is shown, so containsTime can
 * skip decoding again, and any exception marks the texture broken until texturePath changes.
 */
package ly.img.android.opengl.textures

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.opengl.GLES11Ext
import android.util.Log
import android.view.Surface
import ly.img.android.AppContext
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A texture showing frames of the video at [texturePath] (a URI), decoded on demand in the GL
 * context. Times are in nanoseconds of the video.
 */
open class GlSimpleTexture : GlTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {

    var texturePath: String? = null
        set(value) {
            // Only a real change drops the decoder and clears isBroken, so the new source is
            // tried; assigning the same path keeps the decoder and its position.
            if (field != value) {
                field = value
                closeDecoder()
                isBroken = false
            }
        }

    /** Pixels cropped off each side of the decoded frame. */
    var left = 0
        private set
    var top = 0
        private set
    var right = 0
        private set
    var bottom = 0
        private set

    private var rotation = 0
    private var isBroken = false

    private var extractor: MediaExtractor? = null
    private var decoder: MediaCodec? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var inputDone = false
    /**
     * Presentation time of the shown frame in nanoseconds, -1 while none is shown; it is reset
     * whenever the decoder is opened or closed.
     */
    private var frameTime = -1L
    /**
     * Derived from the track's frame rate; at 30 fps it is 33,333,333 ns.
     */
    private var frameDuration = 0L
    /** True once the decoder reached the stream's end: its last frame stays shown. */
    private var isEnded = false

    private val frameLock = ReentrantLock()
    private val frameArrived = frameLock.newCondition()
    /**
     * Set by the listener so a frame that arrives before showFrame starts waiting is not missed.
     */
    private var frameAvailable = false

    /** True once a frame is shown. */
    val isLoaded: Boolean
        get() = frameTime >= 0

    /** The clockwise rotation the video is meant to be shown with, in degrees. */
    fun rotation() = rotation

    /**
     * True if the shown frame is the one for [timeInNano]; after the stream's end the last frame is.
     */
    fun containsTime(timeInNano: Long): Boolean =
        frameTime >= 0 && timeInNano >= frameTime && (isEnded || timeInNano < frameTime + frameDuration.coerceAtLeast(1))

    /**
     * True if the video could not be read, so its source has to be checked.
     */
    fun needsSourceSync() = isBroken

    /**
     * Decodes up to the frame for [timeInNano]; [keyFrameOnly] stops at the key frame before it.
     */
    fun setTime(timeInNano: Long, keyFrameOnly: Boolean) {
        if (containsTime(timeInNano) || isBroken) return
        try {
            val codec = decoder ?: openDecoder() ?: return
            val extractor = extractor ?: return
            val timeUs = timeInNano / 1000
            // A seek happens when nothing is shown yet, when going backwards, or for key frames
            // only; a forward move just keeps decoding from the current position. flush discards
            // buffers from before the seek.
            if (frameTime < 0 || timeInNano < frameTime || keyFrameOnly) {
                extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                if (frameTime >= 0) codec.flush()
                inputDone = false
                isEnded = false
            }
            val info = MediaCodec.BufferInfo()
            var waits = 0
            // Gives up after MAX_WAITS empty output polls in a row, about 100 × 10 ms = 1 s
            // without output; each output buffer resets the count.
            while (waits < MAX_WAITS) {
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        // A negative size means the track is exhausted, so end of stream is queued
                        // once and no more input is read.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex < 0) {
                    waits++
                    continue
                }
                waits = 0
                val time = info.presentationTimeUs * 1000
                // A frame is taken once its span reaches past the wanted time. At 30 fps, asking
                // for 100 ms skips a frame at 66.666 ms (it ends at 99.999 ms) and takes one at 70
                // ms. keyFrameOnly takes the first output after the seek.
                val isWanted = time + frameDuration > timeInNano || keyFrameOnly ||
                    info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                // Only the chosen frame with data is rendered to the surface; skipped frames are
                // released unrendered, so the texture keeps its old frame until then.
                codec.releaseOutputBuffer(outIndex, isWanted && info.size > 0)
                if (isWanted) {
                    // An empty end-of-stream buffer adds no frame; isEnded is set only if a frame
                    // is shown, so containsTime then covers all later times.
                    if (info.size > 0) showFrame(time) else isEnded = frameTime >= 0
                    return
                }
            }
        } catch (e: Exception) {
            Log.e("GlSimpleTexture", "Video $texturePath can not be decoded", e)
            isBroken = true
            closeDecoder()
        }
    }

    private fun showFrame(time: Long) {
        frameLock.withLock {
            // On timeout it still latches whatever the SurfaceTexture holds.
            if (!frameAvailable) frameArrived.await(FRAME_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            frameAvailable = false
        }
        surfaceTexture?.updateTexImage()
        frameTime = time
    }

    private fun openDecoder(): MediaCodec? {
        val path = texturePath ?: return null
        val extractor = MediaExtractor().also { this.extractor = it }
        extractor.setDataSource(AppContext.getContext(), Uri.parse(path), null)
        val track = (0 until extractor.trackCount).firstOrNull {
            extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
        } ?: throw IllegalStateException("no video track")
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        fun int(key: String) = if (format.containsKey(key)) format.getInteger(key) else 0
        width = int(MediaFormat.KEY_WIDTH)
        height = int(MediaFormat.KEY_HEIGHT)
        rotation = int(MediaFormat.KEY_ROTATION)
        // crop-right and crop-bottom are inclusive edge coordinates, turned into pixels cropped
        // off; width 1920 with crop-right 1919 gives right = 0.
        if (format.containsKey("crop-right")) {
            left = int("crop-left")
            top = int("crop-top")
            right = width - 1 - int("crop-right")
            bottom = height - 1 - int("crop-bottom")
        }
        // A missing or zero frame rate counts as 30.
        val frameRate = int(MediaFormat.KEY_FRAME_RATE).takeIf { it > 0 } ?: 30
        frameDuration = 1_000_000_000L / frameRate
        val texture = SurfaceTexture(obtainHandle()).also {
            this.surfaceTexture = it
            it.setOnFrameAvailableListener {
                frameLock.withLock {
                    frameAvailable = true
                    frameArrived.signalAll()
                }
            }
        }
        val surface = Surface(texture).also { this.surface = it }
        val codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!).also { this.decoder = it }
        codec.configure(format, surface, null, 0)
        codec.start()
        inputDone = false
        frameTime = -1
        return codec
    }

    private fun closeDecoder() {
        try {
            // stop can throw if the codec never started; this is ignored so that the release calls
            // still run.
            decoder?.stop()
        } catch (e: IllegalStateException) {
        }
        decoder?.release()
        decoder = null
        extractor?.release()
        extractor = null
        surface?.release()
        surface = null
        surfaceTexture?.release()
        surfaceTexture = null
        frameTime = -1
    }

    /**
     * Forgets the video and the shown frame.
     */
    open fun reset() {
        texturePath = null
        frameTime = -1
    }

    override fun release() {
        // Frees the codec, extractor and surfaces before super deletes the texture name.
        closeDecoder()
        super.release()
    }

    companion object {
        /**
         * Timeout of each dequeue call, in microseconds.
         */
        private const val TIMEOUT_US = 10_000L
        private const val MAX_WAITS = 100
        private const val FRAME_TIMEOUT_MS = 500L
    }
}
