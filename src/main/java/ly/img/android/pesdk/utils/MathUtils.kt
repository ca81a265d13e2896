/*
 * Static number helpers for Java callers; the clamps, min and max forward to java.lang.Math.
 */
package ly.img.android.pesdk.utils

import kotlin.math.roundToInt

/**
 * Small number helpers.
 */
object MathUtils {
    /**
     * Applies the upper bound first, then the lower: clamp(5, 4, 2) gives 4, so crossed bounds
     * return min; a NaN value stays NaN.
     */
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float) = Math.max(min, Math.min(max, value))

    @JvmStatic
    fun clamp(value: Double, min: Double, max: Double) = Math.max(min, Math.min(max, value))

    /**
     * Rounds half up to the nearest Int.
     */
    @JvmStatic
    fun roundToInt(value: Float) = value.roundToInt()

    @JvmStatic
    fun min(a: Int, b: Int) = Math.min(a, b)

    @JvmStatic
    fun min(a: Long, b: Long) = Math.min(a, b)

    @JvmStatic
    fun min(a: Float, b: Float) = Math.min(a, b)

    @JvmStatic
    fun max(a: Int, b: Int) = Math.max(a, b)

    @JvmStatic
    fun max(a: Long, b: Long) = Math.max(a, b)

    @JvmStatic
    fun max(a: Float, b: Float) = Math.max(a, b)
}
