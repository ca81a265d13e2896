package ly.img.android.pesdk.utils

/**
 * Clamps of times (Long) and factors (Float). The lower bound wins when the bounds cross.
 */
object MathUtils2 {
    @JvmStatic
    fun clamp(value: Long, min: Long, max: Long) = Math.max(min, Math.min(max, value))

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float) = Math.max(min, Math.min(max, value))
}
