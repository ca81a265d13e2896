package ly.img.android.pesdk.utils

import kotlin.math.hypot

object GeometryUtils {
    /**
     * The distance between the points x1,y1 and x2,y2.
     */
    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float) = hypot(x2 - x1, y2 - y1)

    /**
     * Limits [value] to range[0]..range[1]. With [elastic], a value past an edge is not cut off
     * but eased towards edge ± [elasticDistance] (a rubber band); without, it is clamped.
     */
    @JvmStatic
    fun limitToRange(value: Float, range: FloatArray, elasticDistance: Float, elastic: Boolean): Float {
        val min = range[0]
        val max = range[1]
        fun ease(overshoot: Float) = if (elastic && elasticDistance > 0f) {
            elasticDistance * (1f - 1f / (1f + overshoot / elasticDistance))
        } else 0f
        return when {
            value < min -> min - ease(min - value)
            value > max -> max + ease(value - max)
            else -> value
        }
    }
}
