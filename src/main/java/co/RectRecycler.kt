/*
 * Reuses emptied Rects: obtain and release share one list under one lock.
 */
package co

import android.graphics.Rect

/**
 * The pool behind [geometry.RectUtils.obtain]: [release] gives a rect back.
 */
object RectRecycler {
    private const val MAX_SIZE = 100
    private val free = ArrayList<Rect>()

    internal fun obtain(): Rect = synchronized(free) { free.removeLastOrNull() } ?: Rect()

    @JvmStatic
    fun release(rect: Rect) {
        rect.setEmpty()
        synchronized(free) {
            // The identity check stops a rect released twice from being handed out twice; past
            // 100, released rects are not pooled.
            if (free.size < MAX_SIZE && free.none { it === rect }) free.add(rect)
        }
    }
}
