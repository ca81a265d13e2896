package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.opengl.GLES20
import java.nio.ByteBuffer

/**
 * A texture holding a bitmap, first row at texture coordinate 0.
 */
open class GlImageTexture : GlTexture() {

    @Volatile
    private var pendingBitmap: Bitmap? = null

    /**
     * Uploads [bitmap] now; must run in the GL context.
     */
    open fun setBitmap(bitmap: Bitmap) {
        pendingBitmap = null
        GLES20.glBindTexture(target, obtainHandle())
        upload(bitmap)
    }

    /**
     * Keeps [bitmap] and uploads it at the next use in the GL context.
     */
    fun setBitmapAsync(bitmap: Bitmap) {
        synchronized(this) { pendingBitmap = bitmap }
    }

    private fun upload(bitmap: Bitmap) {
        val rgba = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
        val bytes = ByteBuffer.allocateDirect(rgba.width * rgba.height * 4)
        rgba.copyPixelsToBuffer(bytes)
        bytes.position(0)
        width = bitmap.width
        height = bitmap.height
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        GLES20.glTexImage2D(
            target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bytes
        )
    }

    override fun bindTexture(unit: Int) {
        super.bindTexture(unit)
        val bitmap = synchronized(this) { pendingBitmap.also { pendingBitmap = null } }
        bitmap?.let {
            upload(it)
        }
    }

    companion object {
        /**
         * A texture sampled with linear filtering.
         */
        @JvmStatic
        fun LINEAR() = GlImageTexture().apply { setFilter(GLES20.GL_LINEAR) }
    }
}
