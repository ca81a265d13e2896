package ly.img.android.pesdk.utils

/**
 * Helpers for relative sizes.
 */
object SizeUtils {
    /**
     * Keeps a relative size within [min]..[max].
     */
    @JvmStatic
    fun clamp(size: Double, min: Double, max: Double) = Math.max(min, Math.min(max, size))
}
