package ly.img.android.opengl.canvas

import android.graphics.RectF
import android.opengl.GLES20

/**
 * Limits drawing to a rectangle. Before [set] it limits nothing.
 */
open class GlScissor {
    private val viewport = IntArray(4)
    private val rect = RectF()
    private val region = RectF()
    private var isSet = false

    /**
     * Clips to [rect], given in the space of [region], which covers the current viewport.
     */
    fun set(rect: RectF, region: RectF): GlScissor {
        this.rect.set(rect)
        this.region.set(region)
        isSet = true
        return this
    }

    fun enable() {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        if (!isSet || region.width() <= 0f || region.height() <= 0f) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
            return
        }
        val scaleX = viewport[2] / region.width()
        val scaleY = viewport[3] / region.height()
        val left = Math.round((rect.left - region.left) * scaleX)
        val top = Math.round((rect.top - region.top) * scaleY)
        val right = Math.round((rect.right - region.left) * scaleX)
        val bottom = Math.round((rect.bottom - region.top) * scaleY)
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        GLES20.glScissor(
            viewport[0] + left, viewport[1] + top,
            (right - left).coerceAtLeast(0), (bottom - top).coerceAtLeast(0)
        )
    }

    fun disable() {
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
    }

    companion object {
        /**
         * Sets the colour the next clears fill with.
         */
        @JvmStatic
        fun setClearColor(red: Float, green: Float, blue: Float, alpha: Float) {
            GLES20.glClearColor(red, green, blue, alpha)
        }
    }
}
