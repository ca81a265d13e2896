package gl

import android.opengl.GLES20
import android.util.Log

object GlUtils {

    /**
     * Logs every GL error raised since the last check; true when there was none.
     */
    @JvmStatic
    fun check(): Boolean {
        var clean = true
        while (true) {
            val error = GLES20.glGetError()
            if (error == GLES20.GL_NO_ERROR) return clean
            clean = false
            Log.e("GlUtils", "GL error 0x" + Integer.toHexString(error), Throwable())
        }
    }

    /**
     * Sets the blending used to draw premultiplied colours over what a buffer already holds.
     */
    @JvmStatic
    fun prepareDrawing() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }
}
