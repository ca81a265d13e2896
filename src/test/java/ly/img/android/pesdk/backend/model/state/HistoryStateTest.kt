/*
 * Tests HistoryState's undo and redo of ColorAdjustmentSettings changes. A level is first told
 * which settings classes to track; each commitChange records their state as a step, and undo or
 * redo restores one. Committing after an undo drops the redo steps, and levels keep separate
 * histories. A new source URI clears the history but keeps the settings.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Looper
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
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
class HistoryStateTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh handler and no
     * history leaks between tests.
     */
    private val handler = StateHandler(null, object : SettingsList(EditorType.PESDK) {})
    private val history = handler[HistoryState::class]
    private val adjustments = handler[ColorAdjustmentSettings::class]

    @Test
    fun undoAndRedoASettingsChange() {
        history.setTrackedClasses(0, ColorAdjustmentSettings::class.java)
        assertFalse(history.canUndo(0))

        adjustments.contrast = 0.5f
        history.commitChange(0)
        assertTrue(history.canUndo(0))

        history.undo(0)
        assertEquals(0f, adjustments.contrast, 0f)
        assertTrue(history.canRedo(0))

        history.redo(0)
        assertEquals(0.5f, adjustments.contrast, 0f)
        assertFalse(history.canRedo(0))
    }

    @Test
    fun aNewChangeAfterUndoDropsTheRedoStepsAndLevelsStaySeparate() {
        history.setTrackedClasses(0, ColorAdjustmentSettings::class.java)
        adjustments.contrast = 0.5f
        history.commitChange(0)
        history.undo(0)
        adjustments.brightness = 0.2f
        history.commitChange(0)

        assertFalse(history.canRedo(0))
        assertFalse(history.canUndo(1))
        history.undo(0)
        // The one remaining step goes back to the start, undoing the brightness while contrast
        // stays at 0 from the earlier undo.
        assertEquals(0f, adjustments.brightness, 0f)
        assertEquals(0f, adjustments.contrast, 0f)
    }

    @Test
    fun aNewSourceStartsANewHistory() {
        history.setTrackedClasses(0, ColorAdjustmentSettings::class.java)
        adjustments.contrast = 0.5f
        history.commitChange(0)

        handler[LoadSettings::class].sourceUri = Uri.parse("file:///sdcard/other.jpg")
        // Idling the main looper lets the source change be handled before the history is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(history.canUndo(0))
        assertEquals(0.5f, adjustments.contrast, 0f)
    }
}
