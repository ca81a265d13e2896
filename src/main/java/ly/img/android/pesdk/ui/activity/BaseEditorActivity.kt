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
            // The video tools: audio overlay with its gallery, composition with its clip trim, trim, video library.
            listOf(
                "imgly_tool_audio_overlay_options" to ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel::class.java,
                "imgly_tool_audio_gallery" to ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel::class.java,
                "imgly_tool_composition" to ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel::class.java,
                "imgly_tool_composition_trim" to ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel::class.java,
                "imgly_tool_trim" to ly.img.android.pesdk.ui.panels.VideoTrimToolPanel::class.java,
                "imgly_tool_video_library" to ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel::class.java
            ).forEach { (id, panel) -> UiState.registerPanel(PanelData(id, panel)) }
        }
    }
}
