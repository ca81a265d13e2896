package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import ly.img.android.pesdk.backend.model.ImageSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A 200 x 100 drawing: blue on the left half, green on the right.
 */
class TwoHalvesDrawable(context: Context) : CanvasDecoderDrawable(context) {
    override fun calculateSize() = ImageSize(200, 100)

    override fun draw(canvas: Canvas) {
        val paint = Paint()
        paint.color = Color.BLUE
        canvas.drawRect(0f, 0f, 100f, 100f, paint)
        paint.color = Color.GREEN
        canvas.drawRect(100f, 0f, 200f, 100f, paint)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CanvasDecoderTest {
    @Test
    fun rendersTheDrawingInCodeFittedToTheBounds() {
        val decoder = CanvasDecoder(RuntimeEnvironment.getApplication(), TwoHalvesDrawable::class.java)
        assertEquals(ImageSize(200, 100), decoder.size)

        val bitmap = decoder.getBitmap(100, 100, true, null)
        assertEquals(100, bitmap.width)
        assertEquals(50, bitmap.height)
        assertEquals(Color.BLUE, bitmap.getPixel(25, 25))
        assertEquals(Color.GREEN, bitmap.getPixel(75, 25))
    }
}
