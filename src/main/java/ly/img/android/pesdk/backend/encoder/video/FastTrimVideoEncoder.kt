package ly.img.android.pesdk.backend.encoder.video

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri

import java.nio.ByteBuffer

import kotlin.math.abs

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * Exports a trimmed part of one video without encoding again: the encoded samples from the sync
 * frame before [trimStartTimeNs] until [trimEndTimeNs] are copied into the output, the times
 * moved to start at 0.
 *
 * A copy can't change the picture, so it throws [IllegalStateException] when the output asks for
 * another frame size or frame rate than the source has, or for a rotation that may not go into
 * the file's metadata; the caller then renders the video instead. The bit rate and key frame
 * interval stay those of the source. The sound track is copied with [audioChannelMap] unless
 * [muted].
 */
class FastTrimVideoEncoder(
    videoSource: VideoSource,
    outputUri: Uri,
    targetOutputWidth: Int,
    targetOutputHeight: Int,
    targetOutputFPS: Int,
    targetOutputBitRate: Int,
    mimeType: String,
    orientation: Int,
    private val trimStartTimeNs: Long,
    private val trimEndTimeNs: Long,
    intervalInSeconds: Int,
    audioChannelMap: Boolean,
    muted: Boolean,
    allowOrientationMatrixMetadata: Boolean
) : VideoEncoder(outputUri, mimeType) {

    private val extractor: MediaExtractor
    private val outputTracks = HashMap<Int, Int>()
    private val buffer: ByteBuffer
    private val info = MediaCodec.BufferInfo()
    private var firstTimeUs = -1L
    private var ended = false

    override val isEnabled: Boolean
        get() = true

    init {
        val format = videoSource.fetchFormatInfo() ?: throw IllegalStateException("No video track in $videoSource")
        check(format.size.width == targetOutputWidth && format.size.height == targetOutputHeight || format.rotatedSize.width == targetOutputWidth && format.rotatedSize.height == targetOutputHeight) {
            "Fast trim can't scale ${format.size} to $targetOutputWidth x $targetOutputHeight"
        }
        check(abs(format.frameRate - targetOutputFPS) < 1.0) { "Fast trim can't change ${format.frameRate} fps to $targetOutputFPS" }
        check(orientation == 0 || allowOrientationMatrixMetadata) { "Fast trim keeps rotation only as metadata" }

        val (extractor, videoTrack) = videoSource.openVideoTrack() ?: throw IllegalStateException("Can't read $videoSource")
        this.extractor = extractor
        var maxSampleSize = 1 shl 20
        var copyAudio = audioChannelMap && !muted
        for (track in 0 until extractor.trackCount) {
            val trackFormat = extractor.getTrackFormat(track)
            val isAudio = trackFormat.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            if (track == videoTrack || isAudio && copyAudio) {
                if (isAudio) {
                    copyAudio = false
                    extractor.selectTrack(track)
                }
                if (trackFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxSampleSize = maxOf(maxSampleSize, trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
                }
                outputTracks[track] = -1
            }
        }
        buffer = ByteBuffer.allocate(maxSampleSize)
        expectedTracks = outputTracks.size
        muxer.setOrientationHint(orientation)
        for (track in outputTracks.keys.toList()) {
            outputTracks[track] = addTrack(extractor.getTrackFormat(track))
        }
        extractor.seekTo(trimStartTimeNs / 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
    }

    /**
     * Copies the next sample and returns its source time in nanoseconds; -1 after the trim end.
     */
    override fun nextFrameTime(): Long {
        while (!ended) {
            val track = extractor.sampleTrackIndex
            val timeUs = extractor.sampleTime
            if (track < 0 || timeUs * 1000 > trimEndTimeNs) {
                ended = true
                break
            }
            if (firstTimeUs < 0 && extractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) firstTimeUs = timeUs
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0) {
                ended = true
                break
            }
            val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
            extractor.advance()
            // Sound before the first video frame has no picture to go with.
            if (size == 0 || firstTimeUs < 0 || timeUs < firstTimeUs) continue
            info.set(0, size, timeUs - firstTimeUs, flags)
            buffer.position(0)
            buffer.limit(size)
            writeSample(outputTracks.getValue(track), buffer, info)
            buffer.clear()
            return timeUs * 1000
        }
        return -1
    }

    override fun queueTexture(texture: GlTexture) {
        throw UnsupportedOperationException("Fast trim copies the source and takes no rendered frames")
    }

    override fun finish() {
        extractor.release()
        closeMuxer()
    }
}
