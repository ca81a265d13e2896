package ly.img.android.pesdk.ui.activity

import ly.img.android.EditorType
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import panels.PanelData

/**
 * Base of the editor activity: what it was started with.
 */
open class BaseEditorActivity : BaseActivity() {

    /** If set, the result goes out as a broadcast with this action instead of an activity result. */
    val resultAction: String?
        get() = intent?.getStringExtra(EXTRA_RESULT_ACTION)

    /** The permission receivers of the result broadcast need. */
    val resultPermission: String?
        get() = intent?.getStringExtra(EXTRA_RESULT_PERMISSION)

    /** The editor this is: photo or video, as its SettingsList was made for. */
    @Suppress("PropertyName")
    val EDITOR_TYPE: EditorType
        get() = requireStateHandler().product

    companion object {
        init {
            // The editor's main menu is the root of its menu stack.
            UiState.registerPanel(PanelData(MenuToolPanel.TOOL_ID, MenuToolPanel::class.java))
        }

        const val EXTRA_RESULT_ACTION = "RESULT_ACTION"
        const val EXTRA_RESULT_PERMISSION = "RESULT_PERMISSION"
    }
}
