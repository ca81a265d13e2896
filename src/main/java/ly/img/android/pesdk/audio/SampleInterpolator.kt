/*
 * Reads one channel of interleaved 16-bit samples at a fractional frame position, blending the two
 * neighbouring frames linearly and clamping to the first or last frame.
 */
package ly.img.android.pesdk.audio

internal class SampleInterpolator(private var samples: ShortArray, private var startOffset: Int, private var channelCount: Int, private var monotonicBuffer: FloatArray) {

    private val length = samples.size / channelCount

    init {
        prepare()
    }

    fun sampleAt(pos: Float): Short {
        if (length < 2) return samples.getOrNull(startOffset) ?: 0
        if (pos <= 0f) return samples[startOffset]
        if (pos >= length - 1) return samples[startOffset + ((length - 1) * channelCount)]

        val l = pos.toInt()
        val d = l.toFloat()
        if (pos == d) return samples[startOffset + l * channelCount]
        // For pos 2.25, delta is 0.25, so frame 2 weighs 0.75 and frame 3 weighs 0.25; toInt
        // truncates the sum toward zero.
        val delta = pos - d
        return ((samples[startOffset + l * channelCount] * (1 - delta)) +
            (samples[startOffset + (l + 1) * channelCount] * delta)).toInt().toShort()
    }

    fun prepare() {
    }
}
