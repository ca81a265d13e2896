package geometry

import android.graphics.Rect
import co.RectRecycler

/**
 * Hands out [Rect]s: pooled ones ([obtain], given back with [RectRecycler.release]) and
 * unpooled ones ([createRect]).
 */
object RectUtils {
    @JvmStatic
    fun obtain(): Rect = RectRecycler.obtain()

    @JvmStatic
    fun obtain(left: Int, top: Int, right: Int, bottom: Int): Rect = obtain().also { it.set(left, top, right, bottom) }

    @JvmStatic
    fun createRect(left: Int, top: Int, right: Int, bottom: Int) = Rect(left, top, right, bottom)
}
