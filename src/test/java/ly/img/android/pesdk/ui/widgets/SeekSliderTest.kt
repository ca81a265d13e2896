/*
 * Drives a SeekSlider with synthetic touch events and records its listener callbacks as strings in
 * the calls list. The slider helper lays the view out 116 px wide, so the 100 px track makes each
 * pixel past x 8 one hundredth of the range. The first test covers rounding to the step grid,
 * skipping reports when the value is unchanged, clamping past the end, the release report, and
 * setValue clamping without any report. The second test covers taking the snap value.
 */
package ly.img.android.pesdk.ui.widgets

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SeekSliderTest {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private val calls = ArrayList<String>()

    /** A slider whose track runs 100 px, from x 8 to 108 (the thumb radius at density 1). */
    private fun slider() = SeekSlider(RuntimeEnvironment.getApplication()).apply {
        layout(0, 0, 116, 40)
        setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
            override fun onSeekBarChanged(slider: SeekSlider, value: Float) { calls.add("changed $value") }
            override fun onSeekBarReleased(slider: SeekSlider, value: Float) { calls.add("released $value") }
        })
    }

    /**
     * The event goes straight to onTouchEvent at y 20, the middle of the 40 px height, with down
     * and event time 0 and no meta state.
     */
    private fun SeekSlider.touch(action: Int, x: Float) =
        onTouchEvent(MotionEvent.obtain(0, 0, action, x, 20f, 0))

    @Test
    fun dragRoundsToTheStepGridAndReportsChangesThenTheRelease() {
        val slider = slider()
        slider.setRange(0f, 1f)
        // With the range 0 to 1, four steps make the grid 0, 0.25, 0.5, 0.75 and 1.
        slider.setSteps(4)
        slider.touch(MotionEvent.ACTION_DOWN, 8f + 37f)   // 0.37 rounds to 0.25
        slider.touch(MotionEvent.ACTION_MOVE, 8f + 40f)   // 0.40 is 1.6 steps: 0.5
        slider.touch(MotionEvent.ACTION_MOVE, 8f + 60f)   // 0.60 -> 2.4 steps -> 0.5, unchanged
        slider.touch(MotionEvent.ACTION_MOVE, 8f + 500f)  // past the end: the max
        slider.touch(MotionEvent.ACTION_UP, 8f + 500f)
        // The list holds three changes and one release, because the move to 60 produced no entry.
        assertEquals(listOf("changed 0.25", "changed 0.5", "changed 1.0", "released 1.0"), calls)
        // A value set in code is clamped, not rounded, and not reported.
        slider.setValue(-3f)
        // -3 lies below the minimum 0, so it is clamped to 0.
        assertEquals(0f, slider.getValue())
        slider.setValue(0.3f)
        // 0.3 lies off the 0.25 grid but is kept as given.
        assertEquals(0.3f, slider.getValue())
        // The count is still four, so neither setValue call reached the listener.
        assertEquals(4, calls.size)
    }

    @Test
    fun dragNearTheSnapValueTakesIt() {
        val slider = slider()
        slider.setRange(-1f, 1f)
        slider.setSnapValue(0f)
        // The range -1 to 1 spans 2, so offset 52 gives -1 + 0.52 × 2 = 0.04.
        slider.touch(MotionEvent.ACTION_DOWN, 8f + 52f)   // 0.04, within 4 % of the range of 0
        assertEquals(0f, slider.getValue())
        slider.touch(MotionEvent.ACTION_MOVE, 8f + 60f)   // 0.2 is not
        // Offset 60 gives -1 + 0.6 × 2 = 0.2; the tolerance absorbs float rounding.
        assertEquals(0.2f, slider.getValue(), 1e-5f)
    }
}
