package ly.img.android.pesdk.utils

import java.io.Closeable

/**
 * A source of interleaved 16-bit PCM that is read by sample index at any output rate and channel
 * count.
 */
interface AudioSource2 : Closeable {
    /**
     * Fills [buffer] with the frames from [startIndex] on, at [sampleRate] with [channelCount]
     * interleaved channels, and returns the index of the frame after the last one written.
     */
    fun readData(buffer: ShortArray, startIndex: Long, sampleRate: Int, channelCount: Int): Long

    /**
     * Frees the decoders and buffers; a later read opens them again.
     */
    fun release()

    override fun close() = release()
}
