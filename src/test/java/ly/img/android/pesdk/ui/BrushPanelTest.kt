/*
 * Starts the editor with a brush configuration of one action and three canvas actions, opens the
 * brush tool and checks the option types in both lists. It then draws one stroke by sending touch
 * events to the layer canvas. After each tap on a quick option it asserts the painting's chunk
 * count.
 */
package ly.img.android.pesdk.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.R
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.sdk.config.ConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The brush tool's option and quick option lists as the configuration names them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BrushPanelTest {

    @Test
    fun quickOptionsDeleteTheStrokesAndUndoBringsThemBack() {
        val brush = mapOf("actions" to arrayListOf("color"), "canvasActions" to arrayListOf("delete", "undo", "redo"))
        val editor = startEditor { ConfigLoader.readFrom(mapOf("brush" to brush)).applyOn(this) }
        // Waits until the image rect has a real width before any touches are sent to the stage.
        idleUntil { editor.stateHandler[EditorShowState::class].getImageRect().width() > 1 }
        val panel = editor.openTool(BrushToolPanel.TOOL_ID)
        fun list(id: Int) = panel.toolView!!.findViewById<RecyclerView>(id)
        // Entries that are not OptionItem are skipped, so only option types are compared.
        fun types(id: Int) = (list(id).adapter as AssetListAdapter).getData().mapNotNull { (it as? OptionItem)?.type }
        assertEquals(listOf(4), types(R.id.imgly_option_list))
        assertEquals(listOf(7, 3, 2), types(R.id.imgly_quick_option_list))

        val stage = editor.findViewById<View>(R.id.imgly_layer_canvas)
        val time = SystemClock.uptimeMillis()
        // Down, move and up share one down time and are 20 ms apart, at x 100, 150 and 200 on y
        // 200.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 200f).forEachIndexed { i, (action, x) ->
            stage.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, x, 200f, 0))
        }
        settle()
        // The chunk list is read once; the later assertions read this same list after each tap.
        val strokes = editor.stateHandler[BrushSettings::class].obtainPainting().paintChunks
        val quick = list(R.id.imgly_quick_option_list)
        fun tap(type: Int) = click(quick, quick.indexOf { (it as? OptionItem)?.type == type })
        // Tapping 7 empties the list, 3 brings the stroke back, and 2 empties it again.
        tap(7)
        assertEquals(0, strokes.size)
        tap(3)
        assertEquals(1, strokes.size)
        tap(2)
        assertEquals(0, strokes.size)
    }
}
