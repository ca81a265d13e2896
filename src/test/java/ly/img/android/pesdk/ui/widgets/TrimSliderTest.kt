package ly.img.android.pesdk.ui.widgets

import android.content.ContextWrapper
import android.view.MotionEvent
import java.util.concurrent.TimeUnit
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrimSliderTest {
    private val second = 1_000_000_000L

    private class EditorContext(val handler: StateHandler) : ContextWrapper(RuntimeEnvironment.getApplication()), StateHandlerOwner2 {
        override fun getStateHandler() = handler
    }

    /** Presses at [from], moves through [to] and lets go at the last point. */
    private fun TrimSlider.drag(from: Float, vararg to: Float) {
        onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 20f, 0))
        to.forEach { onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, it, 20f, 0)) }
        onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to.last(), 20f, 0))
    }

    @Test
    fun draggedRangeKeepsWithinTheVideoAndTheTrimLengths() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(EditorType.VESDK) {})
        val videoState = handler[VideoState::class]
        videoState.duration = 10 * second
        val trim = handler[TrimSettings::class]
        trim.setMaximumVideoLength(3, TimeUnit.SECONDS)
        // The track runs 1000 px from x 12 (after the start handle): 10 ms a pixel.
        val slider = TrimSlider(EditorContext(handler)).apply { layout(0, 0, 1024, 40) }
        val done = ArrayList<TrimSlider.DragThumb>()
        slider.setOnSeekDone { done.add(it) }

        // The end handle (just right of 3 s) pulled to the video end stays at the 3 s maximum.
        slider.drag(318f, 900f, 1020f)
        assertEquals(3 * second, trim.getEndTimeOrVideoLength())

        // Pressing inside the range moves all of it, up to the video end.
        slider.drag(150f, 850f, 1000f)
        assertEquals(7 * second, trim.clampedStartTime)
        assertEquals(10 * second, trim.getEndTimeOrVideoLength())

        // The start handle can't be pulled further out than the maximum, nor closer to the end than 0.5 s.
        slider.drag(706f, 106f)
        assertEquals(7 * second, trim.clampedStartTime)
        slider.drag(706f, 1010f)
        assertEquals(9 * second + second / 2, trim.clampedStartTime)

        assertEquals(listOf(TrimSlider.DragThumb.END, TrimSlider.DragThumb.RANGE, TrimSlider.DragThumb.START, TrimSlider.DragThumb.START), done)
        assertEquals(9 * second + second / 2, videoState.playerTime)
        assertFalse(videoState.isSeeking)
    }
}
