package ly.img.android

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import geometry.CropRect

/**
 * The application context for code that has no context of its own.
 */
@SuppressLint("StaticFieldLeak")
object AppContext {
    private var context: Context? = null

    /**
     * The context of the running application.
     */
    @JvmStatic
    fun getContext(): Context = context ?: currentApplication().also { context = it }

    @SuppressLint("PrivateApi")
    private fun currentApplication(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
            ?: throw IllegalStateException("No application context yet")

    /**
     * Fills the [rect] area of [bitmap] with the app's transparency checkerboard (8 dp squares of
     * light and mid grey), its pattern shifted by [offsetX], [offsetY]. Returns [bitmap].
     */
    @JvmStatic
    fun fillBitmap(bitmap: Bitmap, rect: CropRect, offsetX: Float, offsetY: Float): Bitmap {
        val square = Math.max(1, Math.round(8 * getContext().resources.displayMetrics.density))
        val tile = Bitmap.createBitmap(square * 2, square * 2, Bitmap.Config.ARGB_8888)
        Canvas(tile).apply {
            drawColor(0xFFEEEEEE.toInt())
            val dark = Paint().apply { color = 0xFFBBBBBB.toInt() }
            drawRect(0f, 0f, square.toFloat(), square.toFloat(), dark)
            drawRect(square.toFloat(), square.toFloat(), square * 2f, square * 2f, dark)
        }
        val paint = Paint().apply {
            shader = BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT).also {
                it.setLocalMatrix(Matrix().apply { setTranslate(offsetX, offsetY) })
            }
        }
        Canvas(bitmap).drawRect(RectF(rect), paint)
        return bitmap
    }
}
