/*
 * Tests that one settings change reaches its listeners on different threads. A source change made
 * on a background thread resets VideoState at once, while the history state's reaction waits until
 * the main looper runs. A committed contrast change gives the history something to clear.
 */
package ly.img.android.pesdk.backend.model.state.manager

import android.net.Uri
import android.os.Looper
import kotlin.concurrent.thread
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StateHandlerEventTest {

    @Test
    fun settingsChangeReachesTheMethodsItsTablesNameOnTheirThreads() {
        val handler = StateHandler(null, object : SettingsList(EditorType.VESDK) {})
        // Tracking ColorAdjustmentSettings in history slot 0 lets the committed contrast change
        // create an undo step.
        val history = handler[HistoryState::class].apply { setTrackedClasses(0, ColorAdjustmentSettings::class.java) }
        handler[ColorAdjustmentSettings::class].contrast = 0.5f
        history.commitChange(0)
        val video = handler[VideoState::class].apply { duration = 5_000L }

        // VideoStateCalls runs resetVideo at once on the changing thread; HistoryStateCalls runs
        // onSourceChanged later on the main thread.
        thread { handler[LoadSettings::class].sourceUri = Uri.parse("file:///sdcard/other.mp4") }.join()
        // Right after the background change the duration already reads -1, but the undo step is
        // still there.
        assertEquals(-1L, video.duration)
        assertTrue(history.canUndo(0))

        // Running the queued main-looper tasks lets the history react, and afterwards nothing can
        // be undone.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(history.canUndo(0))
    }
}
