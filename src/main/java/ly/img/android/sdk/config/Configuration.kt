/*
 * Holds optional editor settings and copies them onto a SettingsList when applyOn is called.
 * applyOn handles its own flags first: the tool menu, forced crop, sprite selection, zoom, single
 * tool use, quick canvas actions and snapping. Each nested section is handed the same SettingsList
 * through its own applyOn, at fixed points in the sequence. A null field mostly means the existing
 * setting is kept, but export is applied with a default Export when null, and filter, frame,
 * overlay, sticker and text start as fresh instances, so they are applied unless set to null.
 * Every step that touches an SDK class catches NoClassDefFoundError, so a class missing from the
 * build skips only that step; snapping and zoom write static fields on layer and state classes,
 * which are not part of the passed SettingsList.
 */
package ly.img.android.sdk.config

import adjustment.AdjustmentTitles
import android.util.Log
import audio.AudioTitles
import brush.StringIds
import composition.ToolTitles
import editor.ColorOption
import editor.ConfigConstants
import filter.FilterTitles
import focus.FocusTitles
import frame.FrameTitles
import ly.img.android.EditorType
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.layer.FallbackSpriteLayer
import ly.img.android.pesdk.backend.layer.SnapLayer
import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import overlay.OverlayTitles
import sticker.ColorResources
import text.SizeUnit
import textdesign.TextDesignTitles
import transform.TransformTitles
import trim.TrimTitles

class Configuration {
  /**
   * Null keeps the current main menu; any array, even an empty one, replaces it with the listed
   * tools in array order.
   */
  var tools: Array<Tool>? = null
  /**
   * Only true has an effect; false and null behave the same.
   */
  var forceCrop: Boolean? = null
  var autoSelectSprites: Boolean? = null
  var moveSpritesWithoutSelection: Boolean? = null
  /**
   * Only false is written to the main menu; true and null keep the existing value.
   */
  var singleToolUse: Boolean? = null
  /**
   * Only false has an effect, by clearing a flag in the default canvas mode.
   */
  var enableZoom: Boolean? = null

  var composition: CompositionClass? = null
  var snapping: Snapping? = null
  var transform: Transform? = null
  var audio: AudioClass? = null
  var trim: TrimClass? = null
  var adjustment: Adjustment? = null
  var brush: Brush? = null
  var export: Export? = null
  /**
   * Unlike most sections, this one and frame, overlay, sticker and text default to an instance, so
   * their applyOn runs even when not configured.
   */
  var filter: FilterClass? = FilterClass()
  var mainCanvasActions: Array<MainCanvasAction>? = null
  var focus: Focus? = null
  var frame: FrameClass? = FrameClass()
  var overlay: OverlayClass? = OverlayClass()
  var sticker: StickerClass? = StickerClass()
  var watermark: WatermarkClass? = null
  var textdesign: Textdesign? = null
  var text: Text? = Text()

  /**
   * Never applied; a non-null value only produces a log message.
   */
  var theme: String? = null

  var custom: Custom? = null

  /**
   * Order matters: the forceCrop step may set transform.allowFreeCrop, and it runs before
   * transform.applyOn, so the changed value reaches the settings. Later snapping steps can
   * overwrite static values set by earlier ones.
   */
  fun applyOn(settingsList: SettingsList) {
    // The menu is cleared before tools are added, so if the error is thrown partway through, the
    // menu stays empty or only partly filled.
    try {
      tools?.let {
        // Trim is only offered in the video editor
        fun hasFeature(feature: Feature) =
          settingsList.isFeatureSupported(feature) &&
            (feature != Feature.TRIM || settingsList.config == EditorType.VESDK)

        val mainMenuSettings: UiConfigMainMenu = (settingsList.getSettings(UiConfigMainMenu::class.java) as UiConfigMainMenu)
        val toolList = mainMenuSettings.toolList
        // Clearing first makes the configured array the whole menu rather than an addition to the
        // default tools.
        toolList.clear()
        // A tool whose feature is unsupported maps to null and is dropped. For example, [FILTER,
        // TRIM] in a non-VESDK editor yields only the filter item. A tool listed twice is added
        // twice.
        it.forEach { tool ->
          val toolItem = when (tool) {
            Tool.ADJUSTMENT -> {
              // Each case builds the item first and keeps it only when hasFeature allows it; the
              // string is the tool's identifier in the menu.
              ToolItem(
                "imgly_tool_adjustment",
                AdjustmentTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_ADJUST)
              ).takeIf { hasFeature(Feature.ADJUSTMENTS) }
            }
            Tool.FILTER -> {
              ToolItem(
                "imgly_tool_filter",
                FilterTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_FILTER)
              ).takeIf { hasFeature(Feature.FILTER) }
            }
            Tool.TRANSFORM -> {
              ToolItem(
                "imgly_tool_transform",
                TransformTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_TRANSFORM)
              ).takeIf { hasFeature(Feature.TRANSFORM) }
            }
            Tool.FOCUS -> {
              ToolItem(
                "imgly_tool_focus",
                FocusTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_FOCUS)
              ).takeIf { hasFeature(Feature.FOCUS) }
            }
            Tool.FRAME -> {
              ToolItem(
                "imgly_tool_frame",
                FrameTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_FRAME)
              ).takeIf { hasFeature(Feature.FRAME) }
            }
            Tool.OVERLAY -> {
              ToolItem(
                "imgly_tool_overlay",
                OverlayTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_OVERLAY)
              ).takeIf { hasFeature(Feature.OVERLAY) }
            }
            Tool.BRUSH -> {
              ToolItem("imgly_tool_brush", StringIds.TOOL_TITLE, ImageSource.create(ConfigConstants.TOOL_ICON_BRUSH))
                .takeIf { hasFeature(Feature.BRUSH) }
            }
            Tool.STICKER -> {
              ToolItem(
                "imgly_tool_sticker_selection",
                ColorResources.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_STICKER)
              ).takeIf { hasFeature(Feature.STICKER) }
            }
            Tool.TEXT -> {
              ToolItem("imgly_tool_text", SizeUnit.TOOL_TITLE, ImageSource.create(ConfigConstants.TOOL_ICON_TEXT))
                .takeIf { hasFeature(Feature.TEXT) }
            }
            Tool.TEXTDESIGN -> {
              ToolItem(
                "imgly_tool_text_design",
                TextDesignTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_TEXTDESIGN)
              ).takeIf { hasFeature(Feature.TEXT_DESIGN) }
            }
            Tool.AUDIO -> {
              ToolItem(
                "imgly_tool_audio_overlay_options",
                AudioTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_AUDIO)
              ).takeIf { hasFeature(Feature.AUDIO) }
            }
            // hasFeature also rejects trim outside the video editor, even if the feature itself is
            // supported.
            Tool.TRIM -> {
              ToolItem("imgly_tool_trim", TrimTitles.TOOL_TITLE, ImageSource.create(ConfigConstants.TOOL_ICON_TRIM))
                .takeIf { hasFeature(Feature.TRIM) }
            }
            Tool.COMPOSITION -> {
              ToolItem(
                "imgly_tool_composition",
                ToolTitles.TOOL_TITLE,
                ImageSource.create(ConfigConstants.TOOL_ICON_COMPOSITION)
              ).takeIf { hasFeature(Feature.COMPOSITION) }
            }
          }

          // Null means the feature check removed the tool.
          if (toolItem != null) {
            toolList.add(toolItem)
          }
        }
      }
    } catch (ignore: NoClassDefFoundError) {
    }

    try {
      if (forceCrop == true) {
        val uiConfigAspect: UiConfigAspect = (settingsList.getSettings(UiConfigAspect::class.java) as UiConfigAspect)
        // With forced crop, the aspect tool is shown every time, not only when several aspects are
        // available.
        uiConfigAspect.toolVisibility = UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS

        // Without a transform section, nothing is created here, so free crop keeps whatever
        // default the settings already have.
        val transformSettings = transform
        if (transformSettings != null) {
          // Disable free crop unless it was set explicitly.
          if (transformSettings.allowFreeCrop == null) {
            transformSettings.allowFreeCrop = false
          }
        }
      }
    } catch (ignore: NoClassDefFoundError) {
    }

    // Each sprite flag is written only when set, leaving the canvas default otherwise.
    autoSelectSprites?.let {
      try {
        (settingsList.getSettings(CanvasSettings::class.java) as CanvasSettings).isAutoSelectSprites = it
      } catch (ignore: NoClassDefFoundError) {
      }
    }

    moveSpritesWithoutSelection?.let {
      try {
        (settingsList.getSettings(CanvasSettings::class.java) as CanvasSettings).isMoveSpritesWithoutSelection = it
      } catch (ignore: NoClassDefFoundError) {
      }
    }

    // These three sections apply here, after the forced crop change above.
    transform?.applyOn(settingsList)
    adjustment?.applyOn(settingsList)
    brush?.applyOn(settingsList)
    if (enableZoom == false) {
      try {
        // Clear bit 2 of the default canvas mode to turn zooming off
        val canvasMode = EditorShowState.DEFAULT_CANVAS_MODE
        // The check stops xor from setting the flag when it is already clear. For example, mode 3
        // becomes 1, while mode 1 stays 1.
        if ((canvasMode and 2) == 2) {
          EditorShowState.DEFAULT_CANVAS_MODE = canvasMode xor 2
        }
      } catch (ignore: NoClassDefFoundError) {
      }
    }
    // Only false is pushed, so a configured true leaves the main menu's own setting untouched.
    singleToolUse?.let { singleToolUse ->
      if (!singleToolUse) {
        try {
          (settingsList.getSettings(UiConfigMainMenu::class.java) as UiConfigMainMenu).singleToolUse = false
        } catch (ignore: NoClassDefFoundError) {
        }
      }
    }

    (export ?: Export()).applyOn(settingsList)
    // Export was applied just before, using a default Export if none was configured.
    filter?.applyOn(settingsList)
    focus?.applyOn(settingsList)
    frame?.applyOn(settingsList)

    audio?.applyOn(settingsList)
    composition?.applyOn(settingsList)

    // Null keeps the current quick options; otherwise the list is cleared first, so an empty array
    // also removes every existing quick option.
    mainCanvasActions?.let { actions ->
      try {
        val uiConfigMainMenu = (settingsList.getSettings(UiConfigMainMenu::class.java) as UiConfigMainMenu)
        val quickOptions = uiConfigMainMenu.quickOptionsList
        // Items are arranged in three groups; an item whose action is not in the array becomes
        // null within its group. The numbers passed to each item are kept as they stand.
        CanvasActionCategory.addGroups(
          list = quickOptions.apply { clear() },
          groups = listOf(
            listOf(
              DrawableItem(
                4,
                ColorOption.REMOVE_BACKGROUND_LABEL,
                ImageSource.create(ConfigConstants.MAIN_CANVAS_REMOVE_BACKGROUND)
              ).takeIf { actions.contains(MainCanvasAction.REMOVE_BACKGROUND) },
              DrawableItem(3, ColorOption.PLAYBACK_LABEL, ImageSource.create(ConfigConstants.MAIN_CANVAS_AUDIO_ON_OFF))
                .takeIf { actions.contains(MainCanvasAction.SOUND_ON_OFF) }
            ),
            listOf(
              DrawableItem(2, ColorOption.PLAYBACK_LABEL, ImageSource.create(ConfigConstants.MAIN_CANVAS_PLAY))
                .takeIf { actions.contains(MainCanvasAction.PLAY_PAUSE) }
            ),
            listOf(
              SelectableDrawableItem(0, ConfigConstants.TOOL_ICON_UNDO, false)
                .takeIf { actions.contains(MainCanvasAction.UNDO) },
              SelectableDrawableItem(1, ConfigConstants.TOOL_ICON_REDO, false)
                .takeIf { actions.contains(MainCanvasAction.REDO) }
            )
          )
        )
      } catch (ignore: NoClassDefFoundError) {
      }
    }

    overlay?.applyOn(settingsList)

    // Snapping values go to static fields on three layer classes at once, so each assignment is
    // tried separately and a missing class skips only its own write.
    snapping?.apply {
      rotation?.let {
        // Disabled rotation snapping installs an empty array, meaning no angles to snap to; the
        // return leaves only this block, so snapToAngles and threshold are ignored while position
        // is still processed.
        if (it.enabled == false) {
          val snapPoints = FloatArray(0)

          try {
            TextLayer.SORTED_ROTATION_SNAP_POINTS = snapPoints
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            FallbackSpriteLayer.SORTED_ROTATION_SNAP_POINTS = snapPoints
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            SnapLayer.sortedRotationSnapPoints = snapPoints
          } catch (ignore: NoClassDefFoundError) {
          }

          return@let
        }

        // For example, [90, 0, 45] becomes [0, 45, 90]; sortedArray returns a new array, so the
        // configured one is not reordered.
        it.snapToAngles?.let {
          // The same array instance is shared by all three layer classes. Values are sorted, as
          // the layers' SORTED_ROTATION_SNAP_POINTS expect.
          val snapPoints = it.sortedArray()

          try {
            TextLayer.SORTED_ROTATION_SNAP_POINTS = snapPoints
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            FallbackSpriteLayer.SORTED_ROTATION_SNAP_POINTS = snapPoints
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            SnapLayer.sortedRotationSnapPoints = snapPoints
          } catch (ignore: NoClassDefFoundError) {
          }
        }

        // This writes the same range fields as the position threshold; if both are set, the
        // position value runs later and wins.
        it.threshold?.let {
          val snapRangeInDp = it.toFloat()

          try {
            TextLayer.SNAP_RANGE_IN_DP = snapRangeInDp
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            FallbackSpriteLayer.SNAP_RANGE_IN_DP = snapRangeInDp
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            SnapLayer.SNAP_RANGE_IN_DP = snapRangeInDp
          } catch (ignore: NoClassDefFoundError) {
          }
        }
      }

      position?.let {
        // Disabled position snapping sets all four edge guides to NaN; the return also skips the
        // center flags and threshold below.
        if (it.enabled == false) {
          try {
            TextLayer.SNAP_TOP = Float.NaN
            TextLayer.SNAP_LEFT = Float.NaN
            TextLayer.SNAP_RIGHT = Float.NaN
            TextLayer.SNAP_BOTTOM = Float.NaN
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            FallbackSpriteLayer.SNAP_TOP = Float.NaN
            FallbackSpriteLayer.SNAP_LEFT = Float.NaN
            FallbackSpriteLayer.SNAP_RIGHT = Float.NaN
            FallbackSpriteLayer.SNAP_BOTTOM = Float.NaN
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            SnapLayer.snapTop = Float.NaN
            SnapLayer.snapLeft = Float.NaN
            SnapLayer.snapRight = Float.NaN
            SnapLayer.snapBottom = Float.NaN
          } catch (ignore: NoClassDefFoundError) {
          }
          return@let
        }

        // An explicit NaN keeps the current value, a missing value resets it to NaN.
        if (it.snapToTop?.isNaN() != true) {
          (it.snapToTop ?: Float.NaN).let {
            // For example, snapToTop 0.1 writes 0.1 to all three classes, null writes NaN, and NaN
            // skips this block entirely.
            try {
              TextLayer.SNAP_TOP = it
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
              FallbackSpriteLayer.SNAP_TOP = it
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
              SnapLayer.snapTop = it
            } catch (ignore: NoClassDefFoundError) {
            }
          }
        }

        // Each edge is decided on its own, so left can be reset while right keeps its value.
        if (it.snapToLeft?.isNaN() != true) {
          (it.snapToLeft ?: Float.NaN).let {
            try {
              TextLayer.SNAP_LEFT = it
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
              FallbackSpriteLayer.SNAP_LEFT = it
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
              SnapLayer.snapLeft = it
            } catch (ignore: NoClassDefFoundError) {
            }
          }
        }

        if (it.snapToRight?.isNaN() != true) {
          (it.snapToRight ?: Float.NaN).let {
            try {
              TextLayer.SNAP_RIGHT = it
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
              FallbackSpriteLayer.SNAP_RIGHT = it
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
              SnapLayer.snapRight = it
            } catch (ignore: NoClassDefFoundError) {
            }
          }
        }

        if (it.snapToBottom?.isNaN() != true) {
          (it.snapToBottom ?: Float.NaN).let {
            try {
              TextLayer.SNAP_BOTTOM = it
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
              FallbackSpriteLayer.SNAP_BOTTOM = it
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
              SnapLayer.snapBottom = it
            } catch (ignore: NoClassDefFoundError) {
            }
          }
        }

        // Center flags have no NaN rule: null keeps the current value and any other value is
        // written directly.
        it.snapToHorizontalCenter?.let {
          try {
            TextLayer.SNAP_HORIZONTAL_CENTER = it
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            FallbackSpriteLayer.SNAP_HORIZONTAL_CENTER = it
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            SnapLayer.snapHorizontalCenter = it
          } catch (ignore: NoClassDefFoundError) {
          }
        }

        it.snapToVerticalCenter?.let {
          try {
            TextLayer.SNAP_VERTICAL_CENTER = it
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            FallbackSpriteLayer.SNAP_VERTICAL_CENTER = it
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            SnapLayer.snapVerticalCenter = it
          } catch (ignore: NoClassDefFoundError) {
          }
        }

        // Applied after the rotation threshold, so when both are given this one ends up in
        // SNAP_RANGE_IN_DP.
        it.threshold?.let {
          val snapRangeInDp = it.toFloat()

          try {
            TextLayer.SNAP_RANGE_IN_DP = snapRangeInDp
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            FallbackSpriteLayer.SNAP_RANGE_IN_DP = snapRangeInDp
          } catch (ignore: NoClassDefFoundError) {
          }

          try {
            SnapLayer.SNAP_RANGE_IN_DP = snapRangeInDp
          } catch (ignore: NoClassDefFoundError) {
          }
        }
      }
    }

    // Sticker and text default to instances, so these run unless the fields were set to null.
    sticker?.applyOn(settingsList)
    text?.applyOn(settingsList)

    trim?.applyOn(settingsList)
    textdesign?.applyOn(settingsList)
    watermark?.applyOn(settingsList)

    // Any non-null theme, even an empty one, only logs that runtime themes are unsupported;
    // nothing is changed.
    theme?.let {
      Log.i(
        "ConfigLoader",
        "Runtime Themes not supported in the Android SDK"
      )
    }
  }
}
