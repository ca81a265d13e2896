/*
 * Drives a BrushLayer with synthetic touches and checks both the stored painting and the per-frame
 * drawing budget. Touch points inside a 400 x 200 image rect are stored in BrushSettings' painting
 * relative to that rect. drawLayer, run on a GL thread, returns false while part of a long stroke
 * is still left to draw, so such a stroke needs several calls.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Color
import android.graphics.Rect
import android.view.MotionEvent
import geometry.CropRect
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.onGlThread
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MotionEvent2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import request.Request

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrushLayerTest {

    @Test
    fun strokeFromTouchesIsStoredAndDrawnWithinTheBudget() {
        val stateHandler = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(EditorType.PESDK) {})
        val brushSettings = stateHandler[BrushSettings::class]
        brushSettings.brushColor = Color.RED
        val layer = brushSettings.layer as BrushLayer
        layer.setImageRect(Rect(0, 0, 400, 200))

        // The first point of each call is sent as ACTION_DOWN and the rest as action, at event
        // times 0, 10, 20 ms and so on. Each wrapper is recycled after the layer has handled it.
        fun touch(action: Int, points: List<Pair<Float, Float>>) = points.forEachIndexed { i, (x, y) ->
            val raw = MotionEvent.obtain(0, i * 10L, if (i == 0) MotionEvent.ACTION_DOWN else action, x, y, 0)
            MotionEvent2.obtain(raw).also { layer.onMotionEvent(it) }.recycle()
        }
        touch(MotionEvent.ACTION_MOVE, listOf(100f to 50f, 200f to 100f))
        // The lift at (300, 150) ends the stroke and becomes its third point.
        layer.onMotionEvent(MotionEvent2.obtain(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300f, 150f, 0)))

        val chunks = brushSettings.obtainPainting().paintChunks
        assertEquals(1, chunks.size)
        // Points are relative to the 400 x 200 rect: (100, 50) becomes (0.25, 0.25) and (300, 150)
        // becomes (0.75, 0.75).
        assertArrayEquals(floatArrayOf(0.25f, 0.25f, 0.5f, 0.5f, 0.75f, 0.75f), chunks[0].points, 0.001f)
        assertEquals(Color.RED, chunks[0].paintStyle.color)

        val request = Request.POOL.obtain().also {
            it.setPreviewMode(true)
            it.applyRegion(CropRect.obtain(0, 0, 400, 200))
        }
        assertTrue(onGlThread { layer.drawLayer(request, null) })

        // A stroke crossing the image 40 times is longer than one frame may draw: it takes more.
        touch(MotionEvent.ACTION_MOVE, List(40) { i -> (if (i % 2 == 0) 0f else 400f) to i * 5f })
        assertFalse(onGlThread { layer.drawLayer(request, null) })
        // Up to ten more calls must finish the rest of the long stroke.
        assertTrue(onGlThread { generateSequence { layer.drawLayer(request, null) }.take(10).any { it } })
    }
}
