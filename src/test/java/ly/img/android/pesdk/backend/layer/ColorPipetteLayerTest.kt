/*
 * Checks that taps on a ColorPipetteLayer move the pipette in ColorPipetteState to the tapped
 * image position, clamped to the loaded 400 x 300 picture. Each tap is a down and an up 40 ms
 * apart at the same point.
 */
package ly.img.android.pesdk.backend.layer

import android.view.MotionEvent
import ly.img.android.pesdk.backend.loadedStateHandler
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.utils.MotionEvent2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ColorPipetteLayerTest {

    @Test
    fun tapPlacesThePipetteInsideTheCrop() {
        val stateHandler = loadedStateHandler(400, 300)

        val layer = ColorPipetteLayer(stateHandler)
        layer.onAttached()
        val pipette = stateHandler[ColorPipetteState::class]

        fun tap(x: Float, y: Float) {
            layer.onMotionEvent(MotionEvent2.obtain(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)))
            layer.onMotionEvent(MotionEvent2.obtain(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, y, 0)))
        }
        // The stage has the picture's size, so a tap inside it lands on the same image
        // coordinates.
        tap(120f, 90f)
        assertEquals(120f, pipette.getPositionX(), 0.01f)
        assertEquals(90f, pipette.getPositionY(), 0.01f)

        // A tap outside the picture puts the pipette on its edge.
        tap(600f, -20f)
        // The position clamps to the last pixel column, 400 - 1 = 399, and to the first row, 0.
        assertEquals(399f, pipette.getPositionX(), 0.01f)
        assertEquals(0f, pipette.getPositionY(), 0.01f)
    }
}
