/*
 * Tests EditorActivity from launch to result. startEditor builds a SettingsList with the PNG
 * source and a menu of the transform and filter tools, and launches it through
 * SettingsListLauncher as a caller would. It can add a result action extra and waits until the
 * source is resolved. turnWithTheTool opens the transform tool from the first menu entry and
 * presses rotate once, and the accept, cancel, back, undo and close tests build on it. The
 * remaining tests cover saving, broadcasting the result, a missing source file and a source set
 * after opening.
 */
package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import helpers.PermissionManager
import ly.img.android.EditorType
import ly.img.android.R
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.pngFile
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.item.ToolItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EditorActivityTest {

    /**
     * A 400 by 300 PNG, whose size the export is expected to keep.
     */
    private val image = pngFile(400, 300)

    /** The editor as a caller starts it: a SettingsList with the image and two tools, through the launcher. */
    private fun startEditor(source: File? = image, resultAction: String? = null): EditorActivity {
        val settingsList = object : SettingsList(EditorType.PESDK) {}
        // With a null source no URI is set, which aSourceSetAfterOpeningWithoutOneIsLoaded relies
        // on.
        source?.let { (settingsList.getSettingsFor(LoadSettings::class) as LoadSettings).sourceUri = Uri.fromFile(it) }
        (settingsList.getSettingsFor(UiConfigMainMenu::class) as UiConfigMainMenu).toolList.apply {
            clear()
            add(ToolItem(TransformToolPanel.TOOL_ID, android.R.string.ok, null))
            add(ToolItem(FilterToolPanel.TOOL_ID, android.R.string.cancel, null))
        }
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        SettingsListLauncher(caller).setSettingsList(settingsList).startForResult(caller, 1)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        // The extra is added to the launcher's intent before the editor is built from it.
        resultAction?.let { intent.putExtra(BaseEditorActivity.EXTRA_RESULT_ACTION, it) }
        val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        // The editor shows once the source is loaded.
        idleUntil { editor.stateHandler[LoadState::class].isSourceResolved }
        settle()
        return editor
    }

    /**
     * Advances the main looper by a second so delayed work can run.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun EditorActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        settle()
    }

    private val EditorActivity.menuList: RecyclerView
        get() = findViewById(R.id.imgly_main_menu_list)

    /** Opens the transform tool from the menu and turns the image a quarter with it. */
    private fun EditorActivity.turnWithTheTool() {
        // Position 0 is the transform tool, as set in startEditor.
        menuList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        // One rotate press turns by -90 degrees modulo 360: 0 becomes 270, and a second turn from
        // 270 gives 180.
        click(R.id.imgly_transform_rotate)
    }

    private val EditorActivity.transform get() = stateHandler[TransformSettings::class]

    @Test
    fun opensOnTheImageWithTheConfiguredTools() {
        val editor = startEditor()
        assertEquals(Uri.fromFile(image), editor.stateHandler[LoadSettings::class].sourceUri)
        assertEquals(400, editor.stateHandler[LoadState::class].getSourceSize().width)
        val adapter = editor.menuList.adapter as AssetListAdapter
        assertEquals(
            listOf(TransformToolPanel.TOOL_ID, FilterToolPanel.TOOL_ID),
            (0 until adapter.itemCount).map { (adapter.getItemAt(it) as ToolItem).id }
        )
        // The save button is visible once the editor shows.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.imgly_button_save).visibility)
    }

    @Test
    fun aToolKeepsItsChangeOnAcceptAndDropsItOnCancel() {
        val editor = startEditor()
        val menuState = editor.stateHandler[UiStateMenu::class]

        editor.turnWithTheTool()
        assertTrue(menuState.currentPanel is TransformToolPanel)
        // Accept returns to the root menu and keeps 270.
        editor.click(R.id.imgly_button_accept)
        assertTrue(menuState.isAtRoot())
        assertEquals(270, editor.transform.angle)

        editor.turnWithTheTool()
        assertEquals(180, editor.transform.angle)
        // Cancel drops the second turn, so the angle returns to the accepted 270.
        editor.click(R.id.imgly_button_cancel)
        assertTrue(menuState.isAtRoot())
        assertEquals(270, editor.transform.angle)
    }

    @Test
    fun backInsideAToolCancelsIt() {
        val editor = startEditor()
        editor.turnWithTheTool()
        // Back inside a tool acts like cancel: the menu returns to root, the angle to 0, and the
        // activity stays open.
        editor.onBackPressed()
        settle()
        assertTrue(editor.stateHandler[UiStateMenu::class].isAtRoot())
        assertEquals(0, editor.transform.angle)
        assertFalse(editor.isFinishing)
    }

    @Test
    fun undoAndRedoStepThroughAcceptedChanges() {
        val editor = startEditor()
        editor.turnWithTheTool()
        editor.click(R.id.imgly_button_accept)

        // Undo returns to 0 and redo restores 270, so the accepted change forms one step.
        editor.click(R.id.imgly_button_undo)
        assertEquals(0, editor.transform.angle)
        editor.click(R.id.imgly_button_redo)
        assertEquals(270, editor.transform.angle)
    }

    @Test
    fun saveExportsAndReturnsTheFile() {
        val editor = startEditor()
        // Saving needs the storage permissions, which are granted to the application first.
        shadowOf(editor.application).grantPermissions(*PermissionManager.STORAGE)
        editor.click(R.id.imgly_button_save)
        idleUntil { editor.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val result = EditorSDKResult(shadowOf(editor).resultIntent)
        // Only the bounds are decoded; with no edits the export keeps 400 by 300.
        val file = File(result.getResultUri()!!.path!!)
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(file.path, it) }
        assertEquals(400, size.outWidth)
        assertEquals(300, size.outHeight)
    }

    @Test
    fun withAResultActionTheExportGoesOutAsBroadcast() {
        val editor = startEditor(resultAction = "test.EDITOR_RESULT")
        shadowOf(editor.application).grantPermissions(*PermissionManager.STORAGE)
        editor.click(R.id.imgly_button_save)
        idleUntil { editor.isFinishing }

        // Exactly one broadcast must carry the action, with a non-empty file at its result URI.
        val broadcast = shadowOf(editor.application).broadcastIntents.single { it.action == "test.EDITOR_RESULT" }
        assertTrue(File(EditorSDKResult(broadcast).getResultUri()!!.path!!).length() > 0)
    }

    @Test
    fun closingWithChangesAsksAndLeavesOnlyOnYes() {
        val editor = startEditor()
        editor.turnWithTheTool()
        editor.click(R.id.imgly_button_accept)

        // After an accepted change, close shows a dialog, and its cancel keeps the editor open.
        editor.click(R.id.imgly_button_close)
        assertFalse(editor.isFinishing)
        editor.click(R.id.imgly_dialog_cancel)
        assertFalse(editor.isFinishing)

        editor.click(R.id.imgly_button_close)
        // The dialog's ok finishes with RESULT_CANCELED and a result that still carries the
        // SettingsList.
        editor.click(R.id.imgly_dialog_ok)
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        assertNotNull(EditorSDKResult(shadowOf(editor).resultIntent).settingsList)
    }

    @Test
    fun aMissingFileIsReportedAndTheEditorCloses() {
        val editor = startEditor(File(image.parentFile, "missing.png"))
        // A missing file brings up a dialog, and the editor waits for its ok before finishing as
        // canceled.
        idleUntil { editor.findViewById<View>(R.id.imgly_dialog_ok) != null }
        assertFalse(editor.isFinishing)
        editor.click(R.id.imgly_dialog_ok)
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
    }

    @Test
    fun aSourceSetAfterOpeningWithoutOneIsLoaded() {
        val editor = startEditor(source = null)
        // Setting the source on the running editor's LoadSettings starts loading, after which the
        // size becomes 400 wide.
        editor.stateHandler[LoadSettings::class].sourceUri = Uri.fromFile(image)
        idleUntil { editor.stateHandler[LoadState::class].getSourceSize().width == 400 }
        assertEquals(400, editor.stateHandler[LoadState::class].getSourceSize().width)
    }

}
