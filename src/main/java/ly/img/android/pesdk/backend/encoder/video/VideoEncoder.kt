package ly.img.android.pesdk.backend.encoder.video

import android.content.ContentResolver
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.net.Uri
import android.os.ParcelFileDescriptor

import java.nio.ByteBuffer

import ly.img.android.AppContext
import ly.img.android.opengl.textures.GlTexture

/**
 * Base of the video exporters. It writes the encoded tracks into the file at the output Uri
 * through a MediaMuxer, which starts once all [expectedTracks] are added; samples written before
 * that are held back.
 */
abstract class VideoEncoder(outputUri: Uri, mimeType: String) {

    /**
     * True for an encoder that reads its frames from the source itself through [nextFrameTime].
     * A rendering encoder is false: it takes the rendered frames through [queueTexture], between
     * [enable] and [disable].
     */
    abstract val isEnabled: Boolean

    /**
     * Makes a rendering encoder ready to take frames on the current GL thread.
     */
    open fun enable() {}

    /**
     * Releases what [enable] bound to the GL thread.
     */
    open fun disable() {}

    /**
     * Writes the next frame of an encoder that reads its source itself and returns its time in
     * nanoseconds, or -1 when the end is reached.
     */
    abstract fun nextFrameTime(): Long

    /**
     * Encodes one rendered frame.
     */
    abstract fun queueTexture(texture: GlTexture)

    /**
     * Writes what is left and closes the file.
     */
    abstract fun finish()

    private val fileDescriptor: ParcelFileDescriptor?
    protected val muxer: MediaMuxer
    protected var expectedTracks = 1
    private var started = false
    private val heldBack = ArrayList<Pair<Int, ByteArray>>()
    private val heldBackInfo = ArrayList<MediaCodec.BufferInfo>()

    init {
        val format = if (mimeType.contains("webm")) MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM else MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
        val path = outputUri.path
        if ((outputUri.scheme == null || outputUri.scheme == ContentResolver.SCHEME_FILE) && path != null) {
            fileDescriptor = null
            muxer = MediaMuxer(path, format)
        } else {
            fileDescriptor = AppContext.getContext().contentResolver.openFileDescriptor(outputUri, "rwt")
                ?: throw IllegalStateException("Can't write to $outputUri")
            muxer = MediaMuxer(fileDescriptor.fileDescriptor, format)
        }
    }

    /**
     * Adds a track; the muxer starts with the last expected one.
     */
    protected fun addTrack(format: MediaFormat): Int {
        val track = muxer.addTrack(format)
        if (--expectedTracks <= 0) {
            muxer.start()
            started = true
            heldBack.forEachIndexed { i, (heldTrack, data) -> muxer.writeSampleData(heldTrack, ByteBuffer.wrap(data), heldBackInfo[i]) }
            heldBack.clear()
            heldBackInfo.clear()
        }
        return track
    }

    protected fun writeSample(track: Int, data: ByteBuffer, info: MediaCodec.BufferInfo) {
        if (started) {
            muxer.writeSampleData(track, data, info)
        } else {
            val copy = ByteArray(info.size)
            data.position(info.offset)
            data.get(copy)
            heldBack.add(track to copy)
            heldBackInfo.add(MediaCodec.BufferInfo().apply { set(0, info.size, info.presentationTimeUs, info.flags) })
        }
    }

    protected fun closeMuxer() {
        try {
            if (started) muxer.stop()
        } finally {
            started = false
            muxer.release()
            fileDescriptor?.close()
        }
    }
}
