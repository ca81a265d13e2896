/*
 * Shared helpers for the UI tests of this package. startEditor launches EditorActivity from a
 * caller activity through SettingsListLauncher and waits until the source size is known. openTool
 * and click pick entries of AssetListAdapter lists by their data index. Each helper that acts
 * calls settle afterwards, so the next assertion sees the work posted to the main looper.
 */
package ly.img.android.pesdk.ui

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.EditorType
import ly.img.android.R
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.pngFile
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.SettingsListLauncher
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.ToolItem
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The editor as a caller starts it (SettingsListLauncher) on [source], once it knows the source's size. */
fun startEditor(type: EditorType = EditorType.PESDK, source: Uri = Uri.fromFile(pngFile(400, 300)), configure: SettingsList.() -> Unit = {}): EditorActivity {
    val settingsList = object : SettingsList(type) {}
    (settingsList.getSettingsFor(LoadSettings::class) as LoadSettings).sourceUri = source
    // Runs after the source is set, so configure may replace it.
    settingsList.configure()
    val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    SettingsListLauncher(caller).setSettingsList(settingsList).startForResult(caller, 1)
    // Robolectric does not start the next activity by itself, so the intent the launcher issued is
    // taken from the caller's shadow and used to build the editor.
    val intent = shadowOf(caller).nextStartedActivityForResult.intent
    val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
    idleUntil { editor.stateHandler[LoadState::class].getSourceSize().width > 0 }
    settle()
    return editor
}

/** Runs the main looper a second on. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

/**
 * The unchecked cast throws if the settings for T are of another class.
 */
inline fun <reified T : Any> SettingsList.settings(): T = getSettingsFor(T::class) as T

/** Clicks the entry [index] of [list], scrolled into view. */
fun click(list: RecyclerView, index: Int) {
    // indexOf gives -1 when nothing matched, which fails here.
    assertTrue(index >= 0)
    list.scrollToPosition(index)
    settle()
    val holder = list.findViewHolderForAdapterPosition(index)!!.itemView
    (holder.findViewById<View>(R.id.contentHolder) ?: holder).performClick()
    settle()
}

fun RecyclerView.indexOf(test: (Any?) -> Boolean) = (adapter as AssetListAdapter).getData().indexOfFirst(test)

/** Opens the tool [toolId] through its entry of the main menu. */
fun EditorActivity.openTool(toolId: String): AbstractToolPanel {
    val menu = findViewById<RecyclerView>(R.id.imgly_main_menu_list)
    click(menu, menu.indexOf { (it as? ToolItem)?.id == toolId })
    // Returns the panel that the menu state holds after the click.
    return stateHandler[UiStateMenu::class].currentPanel
}

fun EditorActivity.accept() {
    findViewById<View>(R.id.imgly_button_accept).performClick()
    settle()
}
