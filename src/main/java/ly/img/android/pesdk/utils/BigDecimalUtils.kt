package ly.img.android.pesdk.utils

import java.math.BigDecimal

/**
 * Comparisons on a wrapped [BigDecimal].
 */
class BigDecimalUtils private constructor(private val value: BigDecimal) {
    /**
     * True if the value lies within ±[tolerance] of zero (the bound included).
     */
    fun isWithin(tolerance: BigDecimal) = value.abs() <= tolerance.abs()

    companion object {
        @JvmStatic
        fun wrap(value: BigDecimal) = BigDecimalUtils(value)
    }
}
