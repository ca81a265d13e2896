package ly.img.android.pesdk.utils

import android.graphics.Rect

/** Converts points to coordinates relative to a rect: its left/top is 0, its right/bottom is 1. */
class RelativeContext(rect: Rect) {
    private val left = rect.left.toFloat()
    private val top = rect.top.toFloat()
    private val width = rect.width().toFloat()
    private val height = rect.height().toFloat()

    /** A new array with the x/y pairs of [points] made relative. */
    fun toRelative(points: FloatArray) = FloatArray(points.size) { i ->
        if (i % 2 == 0) (points[i] - left) / width else (points[i] - top) / height
    }

    /** A new array with the relative x/y pairs of [points] back in the coordinates of the rect. */
    fun toAbsolute(points: FloatArray) = FloatArray(points.size) { i ->
        if (i % 2 == 0) left + points[i] * width else top + points[i] * height
    }
}
