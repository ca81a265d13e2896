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

        init {
            // The tools the main menu and the other panels open by id.
            listOf(
                ly.img.android.pesdk.ui.panels.TransformToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.TransformToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.FilterToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.FilterToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.AdjustmentToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.AdjustmentToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.FocusToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.FocusToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.FrameOptionToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.FrameOptionToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.BrushToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.BrushToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.TextToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.TextToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.TextToolPanel.OPTIONS_TOOL_ID to ly.img.android.pesdk.ui.panels.TextToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.TextDesignToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.TextDesignToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.TextDesignToolPanel.OPTIONS_TOOL_ID to ly.img.android.pesdk.ui.panels.TextDesignToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.TextDesignColorToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.TextDesignColorToolPanel::class.java
            ).forEach { (id, panel) -> ly.img.android.pesdk.ui.model.state.UiState.registerPanel(panels.PanelData(id, panel)) }
        }
    }
}
