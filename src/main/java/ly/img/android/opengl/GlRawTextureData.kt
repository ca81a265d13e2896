package ly.img.android.opengl

import android.graphics.Bitmap
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Pixels read from a frame buffer: RGBA bytes, premultiplied, first row first.
 */
class GlRawTextureData(val width: Int, val height: Int) {
    val buffer: ByteBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())

    /**
     * The pixels as one int each, in the byte order of this machine.
     */
    val pixels: IntArray
        get() = IntArray(width * height).also {
            buffer.position(0)
            buffer.asIntBuffer().get(it)
        }

    /**
     * Copies the pixels into [reuse] when it has this size, else into a new bitmap.
     */
    fun toBitmap(reuse: Bitmap? = null): Bitmap {
        val bitmap = reuse?.takeIf { it.width == width && it.height == height && it.isMutable }
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        buffer.position(0)
        bitmap.copyPixelsFromBuffer(buffer)
        return bitmap
    }
}
