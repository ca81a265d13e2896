/*
 * Checks that CanvasDecoder turns a drawable drawn in code into a bitmap fitted to the requested
 * bounds. TwoHalvesDrawable reports a 200 x 100 size and keeps, in companion fields, the canvas it
 * was drawn on and that canvas's size. The test reads the painted rectangles back from that
 * canvas's shadow.
 */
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A 200 x 100 drawing: blue on the left half, green on the right.
 */
class TwoHalvesDrawable(context: Context) : CanvasDecoderDrawable(context) {
    override fun calculateSize() = ImageSize(200, 100)

    override fun draw(canvas: Canvas) {
        // Stored statically because the decoder builds the drawable from its class, so the test
        // holds no instance to ask.
        drawnOn = canvas
        drawnSize = canvas.width to canvas.height
        val paint = Paint()
        paint.color = Color.BLUE
        canvas.drawRect(0f, 0f, 100f, 100f, paint)
        paint.color = Color.GREEN
        canvas.drawRect(100f, 0f, 200f, 100f, paint)
    }

    companion object {
        var drawnOn: Canvas? = null
        var drawnSize: Pair<Int, Int>? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CanvasDecoderTest {
    @Test
    fun rendersTheDrawingInCodeFittedToTheBounds() {
        val decoder = CanvasDecoder(RuntimeEnvironment.getApplication(), TwoHalvesDrawable::class.java)
        assertEquals(ImageSize(200, 100), decoder.size)

        // Fitting 200 x 100 into 100 x 100 scales by one half, giving 100 x 50, the canvas size
        // the drawable records.
        val bitmap = decoder.getBitmap(100, 100, true, null)
        assertEquals(100, bitmap.width)
        assertEquals(50, bitmap.height)
        // Legacy graphics draw no pixels; the canvas on the bitmap records the drawing.
        assertEquals(100 to 50, TwoHalvesDrawable.drawnSize)
        val canvas = shadowOf(TwoHalvesDrawable.drawnOn!!)
        assertEquals(listOf(Color.BLUE, Color.GREEN), (0 until canvas.rectPaintHistoryCount).map { canvas.getDrawnRect(it).paint.color })
    }
}
