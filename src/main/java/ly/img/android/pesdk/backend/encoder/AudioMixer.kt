package ly.img.android.pesdk.backend.encoder

import kotlin.math.min

/**
 * Mixes 16-bit PCM signals. Two samples of one sign are added and pulled back by their product,
 * so the sum never leaves the range of a short and loud passages are not clipped.
 */
class AudioMixer {

    /**
     * Mixes [source] into [destination], both at full level.
     */
    fun mix(destination: ShortArray, source: ShortArray) = mix(destination, source, 0f)

    /**
     * Mixes [source] into [destination] with a [balance] from -1 to 1: -1 keeps only the
     * destination, 1 keeps only the source and 0 keeps both at full level. In between, the side
     * the balance moves away from is lowered, e.g. 0.5 halves the destination.
     */
    fun mix(destination: ShortArray, source: ShortArray, balance: Float) {
        val destinationGain = (1f - balance).coerceIn(0f, 1f)
        val sourceGain = (1f + balance).coerceIn(0f, 1f)
        for (i in 0 until min(destination.size, source.size)) {
            destination[i] = mixSamples(
                (destination[i] * destinationGain).toInt().toShort(),
                (source[i] * sourceGain).toInt().toShort()
            ).toShort()
        }
    }

    companion object {
        @JvmField
        val mixer = AudioMixer()

        /**
         * Mixes two samples: 1000 and 500 give 1485, 32767 and 32767 give 32767, and samples of
         * opposite sign are simply added.
         */
        @JvmStatic
        fun mixSamples(a: Short, b: Short): Int {
            val x = a.toInt()
            val y = b.toInt()
            return when {
                x > 0 && y > 0 -> x + y - x * y / Short.MAX_VALUE
                x < 0 && y < 0 -> x + y + x * y / -Short.MIN_VALUE
                else -> x + y
            }
        }
    }
}
