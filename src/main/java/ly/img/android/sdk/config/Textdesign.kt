/*
 * Applies a parsed text design configuration to the UiConfigTextDesign in a SettingsList. A
 * non-null canvasActions array rebuilds the quick option list, a non-null colors array rebuilds
 * the color list behind a header, and a non-null items array filters the existing design list; a
 * null field leaves that setting unchanged. Steps run in that order, so a missing color value
 * throws after the quick options are already replaced, while a NoClassDefFoundError ends the
 * method silently.
 */
package ly.img.android.sdk.config

import resources.ColorOption
import resources.ConfigConstants
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.DesignActionItem
import ly.img.android.pesdk.ui.panels.item.DesignColorItem
import ly.img.android.pesdk.ui.panels.item.InvertActionItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem

class Textdesign {
    var colors: Array<ColorPalette>? = null
    var canvasActions: Array<TextdesignCanvasAction>? = null
    var items: Array<ExistingItem>? = null

    fun applyOn(settingsList: SettingsList) {
        try {
            val textDesignConfig = (settingsList.getSettings(UiConfigTextDesign::class.java) as UiConfigTextDesign)

            // Which items appear depends on membership in canvasActions, but grouping and order
            // are fixed here: ADD and DELETE, then INVERT and BRINGTOFRONT, then UNDO and REDO.
            this.canvasActions?.let { canvasActions ->

                CanvasActionCategory.addGroups(
                        list = textDesignConfig.quickOptionList.apply { clear() },
                        groups = listOf(
                                listOf(
                                        if (canvasActions.contains(TextdesignCanvasAction.ADD))
                                            DesignActionItem(5) else null,
                                        if (canvasActions.contains(TextdesignCanvasAction.DELETE))
                                            DesignActionItem(2) else null
                                ),
                                listOf(
                                        if (canvasActions.contains(TextdesignCanvasAction.INVERT))
                                            InvertActionItem(0) else null,
                                        if (canvasActions.contains(TextdesignCanvasAction.BRINGTOFRONT))
                                            DesignActionItem(1) else null
                                ),
                                listOf(
                                        if (canvasActions.contains(TextdesignCanvasAction.UNDO))
                                            SelectableDrawableItem(3, ConfigConstants.ICON_UNDO, false) else null,
                                        if (canvasActions.contains(TextdesignCanvasAction.REDO))
                                            SelectableDrawableItem(4, ConfigConstants.ICON_REDO, false) else null
                                )
                        )
                )
            }

            this.colors?.let { colors ->
                val colorDesignList = textDesignConfig.colorList
                colorDesignList.clear()
                colorDesignList.add(ColorHeaderItem(ColorOption.CATEGORY_ID_COLOR))
                // Each palette entry becomes one DesignColorItem after the header, in array order;
                // a null color throws with the earlier entries already added.
                colors.forEach {
                    colorDesignList.add(DesignColorItem(
                            it.name, ColorConfig(it.color?.value
                                    ?: throw RuntimeException("TextDesign color value is not defined"))))
                }
            }

            // Filters only: a design stays when some item shares its id, and nothing is added or
            // reordered. With item identifiers ["a"] and designs with ids a, b and c, only a
            // remains; an empty array empties the list.
            this.items?.let { items ->
                textDesignConfig.textDesignList.retainAll { m -> items.any { it.identifier == m.id } }
            }


        } catch (ex: NoClassDefFoundError) {
        }
    }
}
