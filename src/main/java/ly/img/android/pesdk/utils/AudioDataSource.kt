package ly.img.android.pesdk.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.thread
import kotlin.concurrent.withLock
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

import ly.img.android.pesdk.audio.ChannelReducer
import ly.img.android.pesdk.audio.SampleInterpolator
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.decoder.media.InputBufferCompat

/**
 * Reads an [AudioSource] as interleaved 16-bit PCM at any sample rate and channel count.
 *
 * The file is decoded in order into a window of frames around the last read. A read before the
 * window, or far after it, starts the decoder again at that time. With [autoPreBuffer] a
 * background thread keeps decoding up to one second ahead of the last read.
 */
class AudioDataSource @JvmOverloads constructor(
    val audioSource: AudioSource,
    private val autoPreBuffer: Boolean = true
) : AudioSource2 {

    private val lock = ReentrantLock()
    private val wake = lock.newCondition()

    private var decoder: PcmDecoder? = null
    private var worker: Thread? = null
    private var preBufferTarget = 0L

    /**
     * Decoded interleaved samples; frame 0 of it is frame [cacheStart] of the file.
     */
    private var cache = ShortArray(0)
    private var cacheStart = 0L
    private var cacheFrames = 0

    private val cacheEnd get() = cacheStart + cacheFrames

    override fun readData(buffer: ShortArray, startIndex: Long, sampleRate: Int, channelCount: Int): Long {
        val frames = buffer.size / channelCount
        buffer.fill(0)
        val info = audioSource.fetchFormatInfo() ?: return startIndex + frames
        val ratio = info.sampleRate.toDouble() / sampleRate
        val first = floor(startIndex * ratio).toLong()
        val last = ceil((startIndex + frames) * ratio).toLong()
        lock.withLock {
            if (last >= 0) {
                fill(max(first, 0L), last + 1, info.sampleRate)
                decoder?.let { resample(buffer, startIndex, frames, ratio, channelCount, it.channelCount, first, last + 1) }
            }
        }
        if (autoPreBuffer) {
            preBuffer(last + info.sampleRate)
        }
        return startIndex + frames
    }

    /**
     * How far the decoded audio reaches, from 0 (nothing at playback index [minIndex]) to 1
     * (decoded up to one second after [startIndex], or to the end of the file).
     */
    fun getFillRate(startIndex: Long, minIndex: Long, sampleRate: Int): Float = lock.withLock {
        val info = audioSource.fetchFormatInfo() ?: return 1f
        val ratio = info.sampleRate.toDouble() / sampleRate
        val from = (minIndex * ratio).toLong()
        val target = (startIndex * ratio).toLong() + info.sampleRate
        val decoder = decoder
        when {
            decoder == null || from < cacheStart -> 0f
            decoder.isEnded -> 1f
            else -> ((cacheEnd - from).toFloat() / max(target - from, 1L)).coerceIn(0f, 1f)
        }
    }

    override fun release() = lock.withLock {
        worker = null
        wake.signalAll()
        decoder?.release()
        decoder = null
        cacheStart = 0L
        cacheFrames = 0
        cache = ShortArray(0)
    }

    /**
     * Makes the cache hold the frames from [from] until [to], as far as the file has them.
     */
    private fun fill(from: Long, to: Long, sampleRate: Int) {
        if (decoder == null || from < cacheStart || from > cacheEnd + 2L * sampleRate) {
            decoder?.release()
            decoder = null
            cacheStart = 0L
            cacheFrames = 0
            decoder = try {
                PcmDecoder(audioSource, from * 1_000_000L / sampleRate)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
        }
        dropBefore(from - sampleRate / 2)
        val decoder = decoder ?: return
        while (cacheEnd < to) {
            append(decoder, decoder.next() ?: return)
        }
    }

    private fun append(decoder: PcmDecoder, samples: ShortArray) {
        val channels = decoder.channelCount
        if (cacheFrames == 0) cacheStart = decoder.chunkStart
        val used = cacheFrames * channels
        if (used + samples.size > cache.size) {
            cache = cache.copyOf(max(used + samples.size, cache.size * 2))
        }
        System.arraycopy(samples, 0, cache, used, samples.size)
        cacheFrames += samples.size / channels
    }

    private fun dropBefore(frame: Long) {
        val channels = decoder?.channelCount ?: return
        val drop = min(frame - cacheStart, cacheFrames.toLong()).toInt()
        if (drop <= 0) return
        System.arraycopy(cache, drop * channels, cache, 0, (cacheFrames - drop) * channels)
        cacheStart += drop
        cacheFrames -= drop
    }

    /**
     * Writes [frames] output frames from [startIndex] on, each interpolated between the cached
     * source frames around it and mapped from [sourceChannels] to [channelCount] channels. Frames
     * outside the decoded range stay silent.
     */
    private fun resample(
        buffer: ShortArray, startIndex: Long, frames: Int, ratio: Double,
        channelCount: Int, sourceChannels: Int, from: Long, to: Long
    ) {
        val windowStart = max(from, cacheStart)
        val windowEnd = min(to, cacheEnd)
        if (windowEnd <= windowStart) return
        val window = cache.copyOfRange(((windowStart - cacheStart) * sourceChannels).toInt(), ((windowEnd - cacheStart) * sourceChannels).toInt())
        val interpolators = Array(sourceChannels) { SampleInterpolator(window, it, sourceChannels, FloatArray(0)) }
        // Room for 7.1, as some input layouts of the reducer read up to index 7.
        val channelBuffer = ShortArray(max(sourceChannels, 8))
        val output = ChannelReducer(channelBuffer, sourceChannels).reducer(channelCount)
        for (frame in 0 until frames) {
            val position = (startIndex + frame) * ratio
            if (position < windowStart || position > windowEnd - 1) continue
            for (channel in 0 until sourceChannels) {
                channelBuffer[channel] = interpolators[channel].sampleAt((position - windowStart).toFloat())
            }
            for (channel in 0 until channelCount) {
                buffer[frame * channelCount + channel] = output(channel)
            }
        }
    }

    private fun preBuffer(target: Long) = lock.withLock {
        preBufferTarget = target
        if (worker == null) {
            worker = thread(isDaemon = true, name = "AudioDataSource pre-buffer") { preBufferLoop(Thread.currentThread()) }
        }
        wake.signalAll()
    }

    private fun preBufferLoop(self: Thread) {
        while (true) {
            lock.withLock {
                if (worker !== self) return
                val decoder = decoder
                if (decoder == null || decoder.isEnded || cacheEnd >= preBufferTarget) {
                    wake.await()
                } else {
                    decoder.next()?.let { append(decoder, it) }
                }
            }
        }
    }

    /**
     * Decodes the audio track from about [startUs] on, one chunk at a time. Raw PCM tracks are
     * read as they are; others go through a MediaCodec decoder.
     */
    private class PcmDecoder(source: AudioSource, startUs: Long) {
        private val extractor: MediaExtractor
        private val codec: MediaCodec?
        private val inputs: InputBufferCompat?
        private val info = MediaCodec.BufferInfo()
        private var inputEnded = false
        private val sampleRate: Int
        var channelCount: Int
            private set

        /**
         * The file frame of the first frame [next] returned last.
         */
        var chunkStart = 0L
            private set
        var isEnded = false
            private set

        /**
         * The file frame of the next raw chunk.
         */
        private var rawPosition = 0L

        init {
            val (extractor, track) = source.openAudioTrack() ?: throw IOException("No audio track in $source")
            this.extractor = extractor
            val format = extractor.getTrackFormat(track)
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            if (startUs > 0) extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            rawPosition = toFrame(extractor.sampleTime)
            val mime = format.getString(MediaFormat.KEY_MIME)!!
            codec = try {
                if (mime == MediaFormat.MIMETYPE_AUDIO_RAW) null else MediaCodec.createDecoderByType(mime).apply {
                    try {
                        configure(format, null, null, 0)
                        start()
                    } catch (e: Exception) {
                        release()
                        throw e
                    }
                }
            } catch (e: Exception) {
                extractor.release()
                throw e
            }
            inputs = codec?.let { InputBufferCompat(it) }
        }

        private fun toFrame(timeUs: Long) = max(timeUs, 0L) * sampleRate / 1_000_000L

        /**
         * The next decoded samples, or null at the end of the track.
         */
        fun next(): ShortArray? {
            if (isEnded) return null
            return if (codec == null) nextRaw() else nextDecoded(codec)
        }

        private fun nextRaw(): ShortArray? {
            var buffer = ByteBuffer.allocate(RAW_CHUNK_BYTES)
            var size = -2
            while (size == -2) {
                size = try {
                    extractor.readSampleData(buffer, 0)
                } catch (e: IllegalArgumentException) {
                    buffer = ByteBuffer.allocate(buffer.capacity() * 2)
                    -2
                }
            }
            if (size <= 0) {
                isEnded = true
                return null
            }
            buffer.position(0)
            buffer.limit(size)
            val samples = ShortArray(size / 2)
            buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
            extractor.advance()
            chunkStart = rawPosition
            rawPosition += samples.size / channelCount
            return samples
        }

        private fun nextDecoded(codec: MediaCodec): ShortArray? {
            while (true) {
                if (!inputEnded) {
                    val index = codec.dequeueInputBuffer(TIMEOUT_US)
                    inputs?.get(index)?.let { input ->
                        val size = extractor.readSampleData(input, 0)
                        if (size < 0) {
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputEnded = true
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    channelCount = codec.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } else if (index >= 0) {
                    val output = codec.getOutputBuffer(index)!!
                    output.position(info.offset)
                    output.limit(info.offset + info.size)
                    val samples = ShortArray(info.size / 2)
                    output.order(ByteOrder.nativeOrder()).asShortBuffer().get(samples)
                    codec.releaseOutputBuffer(index, false)
                    chunkStart = toFrame(info.presentationTimeUs)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) isEnded = true
                    if (samples.isNotEmpty()) return samples
                    if (isEnded) return null
                }
            }
        }

        fun release() {
            codec?.stop()
            codec?.release()
            extractor.release()
        }
    }

    /**
     * A position in samples at a sample rate, compared with times in nanoseconds.
     */
    class MediaTime(private val index: Long, private val sampleRate: Int) : Comparable<Long> {
        val timeInNanoseconds: Long get() = index * 1_000_000_000L / sampleRate
        override fun compareTo(other: Long) = timeInNanoseconds.compareTo(other)
    }

    /**
     * Conversions between times in nanoseconds and sample indices.
     */
    object timeConverter {
        /**
         * The index of the sample at this time: 0.5 s at 44100 Hz is index 22050.
         */
        fun Long.timeToIndex(sampleRate: Int): Long = this * sampleRate / 1_000_000_000L

        /**
         * The playing time of a buffer of [bufferSizeInBytes] of 16-bit samples.
         */
        fun bufferToTime(bufferSizeInBytes: Int, sampleRate: Int, channelCount: Int): Long =
            bufferSizeInBytes / (2L * channelCount) * 1_000_000_000L / sampleRate
    }

    companion object {
        private const val RAW_CHUNK_BYTES = 16384
        private const val TIMEOUT_US = 10_000L

        /**
         * The index of the sample at [timeInNanoseconds].
         */
        @JvmStatic
        fun toIndex(timeInNanoseconds: Long, sampleRate: Int): Long = with(timeConverter) { timeInNanoseconds.timeToIndex(sampleRate) }
    }
}
