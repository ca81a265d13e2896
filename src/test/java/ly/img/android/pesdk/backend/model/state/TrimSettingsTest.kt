/*
 * Checks that TrimSettings keeps the trimmed range inside the video's duration and between its
 * minimum and maximum lengths, using a state handler built on a video editor settings list with no
 * context. Each test sets the duration on VideoState, sets a range or bound on TrimSettings, and
 * reads back the clamped start and end times in nanoseconds.
 */
package ly.img.android.pesdk.backend.model.state

import java.util.concurrent.TimeUnit
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrimSettingsTest {

    /**
     * One second in nanoseconds, the unit in which every clamped time and duration here is
     * compared.
     */
    private val second = 1_000_000_000L

    @Test
    fun trimRangeIsKeptWithinTheVideoAndTheLengthBounds() {
        val handler = StateHandler(null, object : SettingsList(EditorType.VESDK) {})
        handler[VideoState::class].duration = 10 * second
        val trim = handler[TrimSettings::class]

        // A 4 s range asked from 8 s is pulled back to end with the 10 s video.
        trim.setTrimRange(8, 4, TimeUnit.SECONDS)
        assertEquals(6 * second, trim.clampedStartTime)
        assertEquals(10 * second, trim.clampedEndTime)

        // A 3 s maximum pulls the end in to 9 s; an end asked too close to the start keeps the 0.5 s minimum.
        trim.setMaximumVideoLength(3, TimeUnit.SECONDS)
        assertEquals(6 * second, trim.clampedStartTime)
        assertEquals(9 * second, trim.clampedEndTime)
        trim.setStartTimeWithinBounds(7 * second)
        trim.startTime = 7 * second
        assertEquals(7 * second + second / 2, trim.clampedEndTime)
        // The duration asserted here equals the 0.5 s span from 7 s to 7.5 s.
        assertEquals(second / 2, trim.trimmedOutDuration)
    }

    @Test
    fun trimRangeSetBeforeTheVideoLengthIsKnownIsKept() {
        val handler = StateHandler(null, object : SettingsList(EditorType.VESDK) {})
        // A zero duration is set first, so the range below is given before any length is known.
        handler[VideoState::class].duration = 0L
        val trim = handler[TrimSettings::class]

        trim.setTrimRange(2, 4, TimeUnit.SECONDS)
        handler[VideoState::class].duration = 10 * second
        // A 2 s start plus a 4 s length ends at 6 s, which lies inside the 10 s video, so neither
        // end moves.
        assertEquals(2 * second, trim.clampedStartTime)
        assertEquals(6 * second, trim.clampedEndTime)
    }
}
