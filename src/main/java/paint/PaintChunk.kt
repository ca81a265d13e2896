package paint

import painting.PaintStyle

/**
 * One stroke: its style and its points, x/y pairs relative to the image (0..1).
 */
class PaintChunk @JvmOverloads constructor(val paintStyle: PaintStyle, points: FloatArray = FloatArray(0)) {
    @Volatile
    var points: FloatArray = points
        private set

    var isFinished = false
        internal set

    val pointCount: Int
        get() = points.size / 2

    internal fun addPoint(x: Float, y: Float) {
        points = points.copyOf(points.size + 2).also {
            it[it.size - 2] = x
            it[it.size - 1] = y
        }
    }
}
