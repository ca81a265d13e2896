/*
 * Holds the main menu's UI settings: the initial tool, the tool list, the single tool flag, the
 * close dialog flag and the canvas quick options. When the settings are attached, onAttachChanged
 * first swaps some quick options for placeholders outside the video editor. It then fills an empty
 * tool list with one entry for each supported feature whose panel class can be loaded. Last, it
 * writes the selected tool into UiStateMenu. Single tool mode depends on the final tool list, so a
 * caller's own list must be set before attaching to take effect. CREATOR rebuilds the settings
 * from a parcel.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import classcheck.ClassAvailability
import ly.img.android.EditorType
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import uiadjustment.AdjustmentResources
import uiaudio.AudioResources
import uibase.ColorOption
import uibase.ConfigConstants
import uicomposition.CompositionResources
import uifilter.FilterResources
import uifocus.FocusResources
import uiframe.FrameResources
import uioverlay.OverlayResources
import uisticker.ColorResources
import uitext.SizeUnit
import uitextdesign.TextDesignResources
import uitransform.TransformResources
import datasource.DataSourceIdItemList

class UiConfigMainMenu @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    /**
     * Defaults to null and is exposed read-only through initialTool; in this class it is only read
     * to decide whether to log the single tool mode warning.
     */
    private var initialToolValue: String? by DefaultPropertyDelegate<String?>(null, String::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
    /**
     * Tool that the editor starts with. It is ignored while in single tool mode.
     */
    val initialTool: String?
        get() = initialToolValue
    /**
     * List that represents the Main Menu entries
     */
    var toolList: DataSourceIdItemList<PanelItem> by DefaultPropertyDelegate<DataSourceIdItemList<PanelItem>>(DataSourceIdItemList<PanelItem>(), DataSourceIdItemList::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
    /**
     * If true and [toolList] holds exactly one of the tools usable alone,
     * that tool is selected in single tool mode.
     */
    var singleToolUse: Boolean by DefaultPropertyDelegate<Boolean>(true, Boolean::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
    var showConfirmCloseDialog: Boolean by DefaultPropertyDelegate<Boolean>(true, Boolean::class.java, RevertStrategy.NONE, true, arrayOf(), null, null, null, null, null)
    // Tools that can be used in single tool mode.
    private val singleToolIds = setOf("imgly_tool_composition", "imgly_tool_trim", "imgly_tool_transform", "imgly_tool_filter", "imgly_tool_adjustment", "imgly_tool_focus", "imgly_tool_overlay", "imgly_tool_brush")
    /**
     * Built by CanvasActionCategory.addGroups from three groups: background removal with mute,
     * then play/pause alone, then two SelectableDrawableItems that start unselected. The mute and
     * play/pause entries use the media option label and are the ones onAttachChanged may replace.
     */
    var quickOptionsList: DataSourceArrayList<PanelItem> by DefaultPropertyDelegate<DataSourceArrayList<PanelItem>>(
            DataSourceArrayList<PanelItem>()
            .also { arrayList ->
                CanvasActionCategory.addGroups(list = arrayList, groups = listOf(
                    listOf(
                        DrawableItem(4, ColorOption.bgremoval_label, ImageSource.create(ConfigConstants.imgly_icon_bgremoval)),
                        DrawableItem(3, ColorOption.media_option_label, ImageSource.create(ConfigConstants.imgly_icon_mute_unmute))
                    ),
                    listOf(DrawableItem(2, ColorOption.media_option_label, ImageSource.create(ConfigConstants.imgly_icon_play_pause_option))),
                    listOf(
                        SelectableDrawableItem(0, ConfigConstants.quick_option_0_icon, false),
                        SelectableDrawableItem(1, ConfigConstants.quick_option_1_icon, false)
                    )
                ))

            },
            DataSourceArrayList::class.java,
            RevertStrategy.PRIMITIVE,
            true, arrayOf(), null, null, null, null, null)

    /**
     * All three conditions must hold. For example, with singleToolUse true, a toolList of just
     * imgly_tool_filter gives true, just imgly_tool_text gives false because that id is not in
     * singleToolIds, and two entries give false whatever their ids.
     */
    val isSingleToolMode: Boolean
        get() = singleToolUse
                && toolList.size == 1
                && singleToolIds.contains((toolList.single() as ToolItem).id)

    private fun updateSelectedTool() {
        // Outside single tool mode this writes null, which clears any tool id set on an earlier
        // attach.
        obtainSettingsFor(UiStateMenu::class).toolId = if (isSingleToolMode) (toolList.single() as ToolItem).id else null

        // Only logs; initialToolValue keeps its value and is used again if single tool mode ends.
        if (isSingleToolMode && initialToolValue != null) {
            Log.w("IMG.LY", "Initial tool is ignored while in single tool mode")
        }
    }

    /**
     * Returns false in every case, so tool selection is never reported as locked.
     */
    fun isToolSelectionLocked() = false

    /**
     * The order matters: the quick options are adjusted first, the tool list is filled next, and
     * updateSelectedTool runs last so that it sees the final list.
     */
    override fun onAttachChanged() {
        super.onAttachChanged()
        // Set to true only in the video editor, and only when the composition panel class loads;
        // the trim check is the only place that reads it.
        var compositionSupported = false
        if (config != EditorType.VESDK) {
            // Video only quick options are replaced by placeholders outside the video editor.
            for (i in quickOptionsList.indices) {
                // Replacing by index keeps the list length and the positions of the other entries.
                // Entries that are no OptionItem (the gaps between the groups) stay as they are.
                val item = quickOptionsList[i] as? OptionItem ?: continue
                // Only entries whose type is 3 or 2 are replaced. Background removal and the
                // selectable entries keep their places.
                if (item.type == 3 || item.type == 2)
                    quickOptionsList[i] = CanvasActionCategory()
            }
        }
        // Filling only an empty list keeps a list the caller configured. It also stops a later
        // attach from adding the same tools twice. If no tool qualifies, the list stays empty and
        // the next attach tries again.
        if (toolList.size == 0) {
            // A tool is left out when its panel class is missing at runtime.
            if (config == EditorType.VESDK) {
                if (isFeatureSupported(Feature.COMPOSITION)) {
                    // The try block yields true only when both requireClass and addItem finish. A
                    // NoClassDefFoundError from a missing panel class yields false, and nothing is
                    // added.
                    compositionSupported = try {
                        ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.VideoCompositionToolPanel")
                        toolList.addItem(ToolItem("imgly_tool_composition", CompositionResources.composition_tool_label, ImageSource.create(ConfigConstants.composition_tool_icon)))
                        true
                    } catch (noClassDefFoundError: NoClassDefFoundError) {
                        false
                    }
                }
                // Trimming is only offered when the composition tool is not available.
                if (isFeatureSupported(Feature.TRIM) && !compositionSupported)
                    try {
                        ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.VideoTrimToolPanel")
                        // The trim tool is added only when the composition tool was not added, so
                        // the video menu never lists both.
                        toolList.addItem(ToolItem("imgly_tool_trim", uitrim.StringIds.trim_tool_label, ImageSource.create(ConfigConstants.trim_tool_icon)))
                    } catch (noClassDefFoundError: NoClassDefFoundError) {
                    }

                // Audio overlay options exist only in the video editor branch. No other editor
                // type gets this entry.
                if (isFeatureSupported(Feature.AUDIO))
                    try {
                        ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.AudioOverlayOptionsToolPanel")
                        toolList.addItem(ToolItem("imgly_tool_audio_overlay_options", AudioResources.audio_tool_label, ImageSource.create(ConfigConstants.audio_tool_icon)))
                    } catch (noClassDefFoundError: NoClassDefFoundError) {
                    }
            }


            // The tools below are added in this fixed order for every editor type, and the order
            // of the addItem calls becomes the order of the menu. For example, a photo editor with
            // only FILTER and TEXT supported ends with the ids imgly_tool_filter, imgly_tool_text.
            if (isFeatureSupported(Feature.TRANSFORM))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.TransformToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_transform", TransformResources.transform_tool_label, ImageSource.create(ConfigConstants.transform_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }

            if (isFeatureSupported(Feature.FILTER))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.FilterToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_filter", FilterResources.filter_tool_label, ImageSource.create(ConfigConstants.filter_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }


            if (isFeatureSupported(Feature.ADJUSTMENTS))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.AdjustmentToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_adjustment", AdjustmentResources.adjustment_tool_label, ImageSource.create(ConfigConstants.adjustment_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }

            if (isFeatureSupported(Feature.FOCUS))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.FocusToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_focus", FocusResources.focus_tool_label, ImageSource.create(ConfigConstants.focus_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }

            if (isFeatureSupported(Feature.STICKER))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.StickerToolPanel")
                    // This id, like those of text, text design, frame and audio, is not in
                    // singleToolIds. A list made of this tool alone therefore does not start
                    // single tool mode.
                    toolList.addItem(ToolItem("imgly_tool_sticker_selection", ColorResources.sticker_tool_label, ImageSource.create(ConfigConstants.sticker_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }

            if (isFeatureSupported(Feature.TEXT))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.TextToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_text", SizeUnit.text_tool_label, ImageSource.create(ConfigConstants.text_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }

            if (isFeatureSupported(Feature.TEXT_DESIGN))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.TextDesignToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_text_design", TextDesignResources.text_design_tool_label, ImageSource.create(ConfigConstants.text_design_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }

            if (isFeatureSupported(Feature.OVERLAY))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.OverlayToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_overlay", OverlayResources.overlay_tool_label, ImageSource.create(ConfigConstants.overlay_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }


            if (isFeatureSupported(Feature.FRAME))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.FrameOptionToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_frame", FrameResources.frame_tool_label, ImageSource.create(ConfigConstants.frame_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }

            if (isFeatureSupported(Feature.BRUSH))
                try {
                    ClassAvailability.requireClass("ly.img.android.pesdk.ui.panels.BrushToolPanel")
                    toolList.addItem(ToolItem("imgly_tool_brush", uibrush.StringIds.brush_tool_label, ImageSource.create(ConfigConstants.brush_tool_icon)))
                } catch (noClassDefFoundError: NoClassDefFoundError) {
                }
        }

        // Runs on every attach, even when the tool list was kept as given, so UiStateMenu always
        // matches the current list.
        updateSelectedTool()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigMainMenu> = object : Parcelable.Creator<UiConfigMainMenu> {
            override fun createFromParcel(source: Parcel): UiConfigMainMenu = UiConfigMainMenu(source)

            override fun newArray(size: Int): Array<UiConfigMainMenu?> = arrayOfNulls(size)
        }

        /**
         * Holds the transform tool id; nothing in this class reads it.
         */
        val defaultTool: String = "imgly_tool_transform"
}
}
