/*
 * Applies a brush configuration to a SettingsList: the fields set here rebuild the brush option
 * bar, canvas quick options and color palette of UiConfigBrush, override its size and hardness
 * limits, and set the default size and hardness in BrushSettings. Every field is nullable, and a
 * null field leaves the matching setting as it was. applyOn reads the fields once, so they must be
 * set before it is called.
 */
package ly.img.android.sdk.config

import bp.ColorOption
import bp.ConfigConstants
import fp.IconIds
import fp.StringIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.ui.panels.item.SpaceItem

class Brush {

    var actions: Array<BrushAction>? = null

    var colors: Array<ColorPalette>? = null

    var defaultColor: Color? = null

    var defaultSize: Float? = null

    var defaultHardness: Float? = null

    var minimumSize: Float? = null

    var maximumSize: Float? = null

    var minimumHardness: Float? = null

    var maximumHardness: Float? = null

    var canvasActions: Array<BrushCanvasAction>? = null

    /**
     * The UI part and the BrushSettings part sit in separate try blocks, so a NoClassDefFoundError
     * in the first still lets the default size and hardness be applied.
     */
    fun applyOn(settingsList: SettingsList) {
        // Each part is silently skipped when its classes are not available
        try {
            (settingsList.getSettings(UiConfigBrush::class.java) as UiConfigBrush).apply {

                val actions = this@Brush.actions
                if (actions != null) {
                    // The option list is cleared and gets one item per action in array order; a
                    // repeated action yields a repeated item.
                    with(optionList) {
                        clear()
                        actions.forEach {
                            add(
                                when (it) {
                                    BrushAction.COLOR -> {
                                        // The color entry carries the brush color currently held
                                        // in BrushSettings.
                                        SpaceItem(
                                            4,
                                            (settingsList.getSettings(BrushSettings::class.java) as BrushSettings).brushColor
                                        )
                                    }
                                    BrushAction.HARDNESS -> {
                                        OptionItem(
                                            1,
                                            StringIds.LY_IMG_HARDNESS_2,
                                            ImageSource.create(ConfigConstants.LY_IMG_HARDNESS)
                                        )
                                    }
                                    BrushAction.SIZE -> {
                                        OptionItem(
                                            5,
                                            StringIds.LY_IMG_PIXEL_2,
                                            ImageSource.create(IconIds.LY_IMG_PIXEL)
                                        )
                                    }
                                }
                            )
                        }
                    }
                }

                val canvasActions = this@Brush.canvasActions
                if (canvasActions != null) {
                    with(quickOptionList) {
                        clear()
                        // Three groups are passed: delete, bring to front, and the undo/redo pair;
                        // each action absent from canvasActions becomes null through takeIf. When
                        // canvasActions is null the quick option list is not touched.
                        CanvasActionCategory.addGroups(list = this, groups = listOf(
                            listOf(
                                IconItem(
                                    7,
                                    StringIds.LY_IMG_STICKER_TOOL1,
                                    ImageSource.create(ConfigConstants.ICON_DELETE)
                                ).takeIf { canvasActions.contains(BrushCanvasAction.DELETE) }
                            ),
                            listOf(
                                IconItem(
                                    6,
                                    StringIds.LY_IMG_MOVE,
                                    ImageSource.create(ConfigConstants.ICON_TO_FRONT)
                                ).takeIf { canvasActions.contains(BrushCanvasAction.BRINGTOFRONT) }
                            ),
                            listOf(
                                SelectableDrawableItem(
                                    3,
                                    ConfigConstants.ICON_UNDO,
                                    false
                                ).takeIf { canvasActions.contains(BrushCanvasAction.UNDO) },
                                SelectableDrawableItem(
                                    2,
                                    ConfigConstants.ICON_REDO,
                                    false
                                ).takeIf { canvasActions.contains(BrushCanvasAction.REDO) }
                            )
                        ))
                    }
                }

                // The color's value becomes the default brush color.
                this@Brush.defaultColor?.let {
                    setDefaultBrushColor(it.value)
                }

                this@Brush.colors?.let { colors ->
                    with(this.colors) {
                        // The list is rebuilt as a header followed by one ColorItem per palette
                        // entry.
                        clear()
                        add(ColorHeaderItem(ColorOption.COLOR_HEADER_TITLE))

                        colors.forEach {
                            // A palette entry without a color value throws; since only
                            // NoClassDefFoundError is caught, the exception leaves applyOn with
                            // the list already cleared and partly filled, and with the later
                            // limits and BrushSettings defaults not applied.
                            add(
                                ColorItem(
                                    name = it.name,
                                    color = it.color?.value?.let(::ColorConfig)
                                        ?: throw RuntimeException("Sticker color value is not defined")
                                )
                            )
                        }
                    }
                }

                // Each limit is overwritten only when set; nothing checks that a minimum stays
                // below its maximum or that the defaults fall inside them.
                this@Brush.minimumHardness?.let {
                    this.minimumHardness = it
                }

                this@Brush.maximumHardness?.let {
                    this.maximumHardness = it
                }

                this@Brush.minimumSize?.let {
                    this.minimumSize = it
                }

                this@Brush.maximumSize?.let {
                    this.maximumSize = it
                }
            }
        } catch (e: NoClassDefFoundError) { }

        // Runs after the UI part, so the defaults are set even when the UI classes are missing.
        try {
            (settingsList.getSettings(BrushSettings::class.java) as BrushSettings).apply {
                this@Brush.defaultHardness?.let { setDefaultHardness(it) }
                this@Brush.defaultSize?.let { setDefaultSize(it) }
            }
        } catch (e: NoClassDefFoundError) { }
    }
}
