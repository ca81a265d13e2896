package ly.img.android.pesdk.ui.activity

import ly.img.android.EditorType
import ly.img.android.pesdk.ui.model.state.UiState
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel
import ly.img.android.pesdk.ui.panels.AudioGalleryToolPanel
import ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel
import ly.img.android.pesdk.ui.panels.BrushToolPanel
import ly.img.android.pesdk.ui.panels.ColorOptionTextBackgroundToolPanel
import ly.img.android.pesdk.ui.panels.ColorOptionTextForegroundToolPanel
import ly.img.android.pesdk.ui.panels.FilterToolPanel
import ly.img.android.pesdk.ui.panels.FocusToolPanel
import ly.img.android.pesdk.ui.panels.FrameOptionToolPanel
import ly.img.android.pesdk.ui.panels.MenuToolPanel
import ly.img.android.pesdk.ui.panels.TextDesignColorToolPanel
import ly.img.android.pesdk.ui.panels.TextDesignToolPanel
import ly.img.android.pesdk.ui.panels.TextFontToolPanel
import ly.img.android.pesdk.ui.panels.TextOptionsToolPanel
import ly.img.android.pesdk.ui.panels.TextToolPanel
import ly.img.android.pesdk.ui.panels.TransformToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel
import ly.img.android.pesdk.ui.panels.VideoCompositionTrimToolPanel
import ly.img.android.pesdk.ui.panels.VideoLibraryToolPanel
import ly.img.android.pesdk.ui.panels.VideoTrimToolPanel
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

        init {
            // The sticker, overlay and sprite duration tools, opened from the menu, a selected layer or another tool.
            listOf(
                ly.img.android.pesdk.ui.panels.StickerToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.StickerToolPanel::class.java,
                "imgly_tool_sticker_options" to ly.img.android.pesdk.ui.panels.StickerOptionToolPanel::class.java,
                "imgly_tool_sticker_ink_color" to ly.img.android.pesdk.ui.panels.ColorOptionStickerInkToolPanel::class.java,
                ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel.TOOL_ID to ly.img.android.pesdk.ui.panels.ColorOptionStickerTintToolPanel::class.java,
                "imgly_tool_overlay" to ly.img.android.pesdk.ui.panels.OverlayToolPanel::class.java,
                ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel.TOOL_ID to ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel::class.java
            ).forEach { (id, panel) -> UiState.registerPanel(PanelData(id, panel)) }
        }

        const val EXTRA_RESULT_ACTION = "RESULT_ACTION"
        const val EXTRA_RESULT_PERMISSION = "RESULT_PERMISSION"

        init {
            // The tools the main menu and the other panels open by id.
            listOf(
                TransformToolPanel.TOOL_ID to TransformToolPanel::class.java,
                FilterToolPanel.TOOL_ID to FilterToolPanel::class.java,
                AdjustmentToolPanel.TOOL_ID to AdjustmentToolPanel::class.java,
                FocusToolPanel.TOOL_ID to FocusToolPanel::class.java,
                FrameOptionToolPanel.TOOL_ID to FrameOptionToolPanel::class.java,
                BrushToolPanel.TOOL_ID to BrushToolPanel::class.java,
                TextToolPanel.TOOL_ID to TextToolPanel::class.java,
                TextToolPanel.OPTIONS_TOOL_ID to TextOptionsToolPanel::class.java,
                TextFontToolPanel.TOOL_ID to TextFontToolPanel::class.java,
                ColorOptionTextForegroundToolPanel.TOOL_ID to ColorOptionTextForegroundToolPanel::class.java,
                ColorOptionTextBackgroundToolPanel.TOOL_ID to ColorOptionTextBackgroundToolPanel::class.java,
                TextDesignToolPanel.TOOL_ID to TextDesignToolPanel::class.java,
                TextDesignToolPanel.OPTIONS_TOOL_ID to TextDesignToolPanel::class.java,
                TextDesignColorToolPanel.TOOL_ID to TextDesignColorToolPanel::class.java,
                // The video tools: audio overlay with its gallery, composition with its clip trim, trim, video library.
                "imgly_tool_audio_overlay_options" to AudioOverlayOptionsToolPanel::class.java,
                "imgly_tool_audio_gallery" to AudioGalleryToolPanel::class.java,
                "imgly_tool_composition" to VideoCompositionToolPanel::class.java,
                "imgly_tool_composition_trim" to VideoCompositionTrimToolPanel::class.java,
                "imgly_tool_trim" to VideoTrimToolPanel::class.java,
                "imgly_tool_video_library" to VideoLibraryToolPanel::class.java
            ).forEach { (id, panel) -> UiState.registerPanel(PanelData(id, panel)) }
        }
    }
}
