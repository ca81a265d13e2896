/*
 * Drives the text design tool from the main menu and checks that its options change the selected
 * layer. It also checks that undo and redo step back through those changes. clickOption finds an
 * OptionItem by type in a list of the panel's view and clicks it through the shared click helper.
 * The first test inverts, sets opacity with the slider, undoes and redoes, then adds, reorders and
 * deletes layers. The second test checks that typed text forms history steps of its own.
 */
package ly.img.android.pesdk.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The text design tool's quick options and opacity, opened from the editor's main menu with no configuration. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextDesignPanelTest {

    private fun AbstractToolPanel.clickOption(list: Int, type: Int) =
        toolView!!.findViewById<RecyclerView>(list).let { click(it, it.indexOf { item -> (item as? OptionItem)?.type == type }) }

    @Test
    fun quickOptionsChangeTheLayerStepByStep() {
        val editor = startEditor()
        val layers = editor.stateHandler[LayerListSettings::class]
        val menu = editor.stateHandler[UiStateMenu::class]
        val panel = editor.openTool(TextDesignToolPanel.TOOL_ID)
        // Opening the tool leaves a text design layer selected, which the cast requires.
        val first = layers.selectedLayer as TextDesignLayerSettings

        panel.clickOption(R.id.imgly_quick_option_list, 0)
        assertTrue(first.isInverted)
        // Type 7 in the panel options shows the seek slider used next.
        panel.clickOption(R.id.imgly_panel_option_list, 7)
        val slider = panel.toolView!!.findViewById<SeekSlider>(R.id.imgly_seek_slider)
        val time = SystemClock.uptimeMillis()
        // A tap at a quarter of the slider width sets the opacity; the assertion accepts 0.2 to
        // 0.3.
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, slider.width * 0.25f, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, slider.width * 0.25f, slider.height / 2f, 0))
        settle()
        assertEquals(0.25f, first.alpha, 0.05f)

        // Undo gives back the opacity, then the inversion; redo inverts again.
        panel.clickOption(R.id.imgly_quick_option_list, 3)
        assertEquals(1f, first.alpha)
        panel.clickOption(R.id.imgly_quick_option_list, 3)
        assertFalse(first.isInverted)
        panel.clickOption(R.id.imgly_quick_option_list, 4)
        assertTrue(first.isInverted)

        // Add puts a second text design on top; the first one, chosen again, comes to front (entry 1)
        // and is deleted; the editor's undo gives it back.
        panel.clickOption(R.id.imgly_quick_option_list, 5)
        // The added layer becomes the selected one and comes after the first in the list, which
        // puts it on top.
        val second = layers.selectedLayer as TextDesignLayerSettings
        assertEquals(listOf(first, second), layers.layerSettingsList)
        layers.selectedLayer = first
        settle()
        // menu.currentPanel is read again instead of reusing panel, since selecting the first
        // layer may bring up another panel.
        menu.currentPanel.clickOption(R.id.imgly_quick_option_list, 1)
        // Coming to front moves the first layer to the end of the list.
        assertEquals(listOf(second, first), layers.layerSettingsList)
        menu.currentPanel.clickOption(R.id.imgly_quick_option_list, 2)
        assertEquals(listOf(second), layers.layerSettingsList)
        // The editor's own undo button, not the quick option, restores the deleted layer.
        editor.findViewById<View>(R.id.imgly_button_undo).performClick()
        settle()
        assertTrue(first in layers.layerSettingsList)
    }

    @Test
    fun typedTextIsAStepOfTheHistory() {
        val editor = startEditor()
        val panel = editor.openTool(TextDesignToolPanel.TOOL_ID)
        val layer = editor.stateHandler[LayerListSettings::class].selectedLayer as TextDesignLayerSettings
        val input = panel.toolView!!.findViewById<EditText>(R.id.imgly_panel_text_input)
        // setText and append make two text edits: first "Hi", then "Hi!".
        input.setText("Hi")
        input.append("!")
        panel.clickOption(R.id.imgly_quick_option_list, 0)

        // Undo takes back the inversion and keeps the typed text, then takes back the last edit.
        panel.clickOption(R.id.imgly_quick_option_list, 3)
        assertEquals("Hi!", layer.text)
        assertFalse(layer.isInverted)
        // The second undo takes back the append, both in the layer and in the input field.
        panel.clickOption(R.id.imgly_quick_option_list, 3)
        assertEquals("Hi", layer.text)
        assertEquals("Hi", input.text.toString())
    }
}
