/*
 * Applies a parsed text configuration to the UiConfigText held by a SettingsList. Each non-null
 * array clears and refills its list: property actions, quick canvas actions, fonts, text colors
 * and background colors. A non-null defaultTextColor is also set, and any other null leaves that
 * setting unchanged, except a null fonts array, which loads the FontPack list instead. Fonts are
 * looked up among items gathered from the optional font pack modules, and unknown fonts that have
 * a URI are first registered as FontConfig assets.
 */
package ly.img.android.sdk.config

import android.graphics.Paint
import android.util.Log
import resources.ColorOption
import resources.ConfigConstants
import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.panels.item.ActionItem
import ly.img.android.pesdk.ui.panels.item.AlignmentItem
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.CanvasActionItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorToggleItem
import ly.img.android.pesdk.ui.panels.item.FontItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import datasource.DataSourceIdItemList
import fonts.FontPack
import extrafonts.ExtraFontPack

/**
 * In applyOn a null array or color keeps the existing setting, but allowEmojis has no null state
 * and is always written.
 */
class Text {
    var allowEmojis: Boolean = false
    var backgroundColors: Array<ColorPalette>? = null
    var fonts: Array<FontElement>? = null
    var actions: Array<TextAction>? = null
    var defaultTextColor: Color? = null
    var textColors: Array<ColorPalette>? = null
    var canvasActions: Array<StickerCanvasAction>? = null

    /**
     * Steps run in a fixed order and each writes straight into textConfig. A RuntimeException from
     * a missing font identifier or color value leaves earlier lists already replaced and skips the
     * rest, allowEmojis included. A NoClassDefFoundError is swallowed by the outer catch with the
     * same partial result.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            // Font packs are optional modules; packs missing from the classpath are skipped.
            val fontPackArrayList = DataSourceIdItemList<FontItem>()
            // Each pack has its own try, so a missing FontPack does not keep ExtraFontPack's fonts
            // out of the lookup list, and the reverse.
            try {
                fontPackArrayList.addAll(FontPack.getFontPack())
            } catch (ex: NoClassDefFoundError) {
            }

            try {
                fontPackArrayList.addAll(ExtraFontPack.getFontPack())
            } catch (ex: NoClassDefFoundError) {
            }

            val assetConfig = settingsList.assetConfig
            val textConfig = (settingsList.getSettings(UiConfigText::class.java) as UiConfigText)

            // Actions are added in array order, and a repeated action adds a second item; an empty
            // array leaves the option list empty.
            this.actions?.let { actions ->
                val availableTextPropertyActions = textConfig.optionList
                availableTextPropertyActions.clear()
                actions.forEach {
                    val option: OptionItem = when (it) {
                        TextAction.FONT -> ActionItem(2)
                        TextAction.COLOR -> ColorToggleItem(3, 0)
                        TextAction.BACKGROUNDCOLOR -> ColorToggleItem(4, 0)
                        TextAction.ALIGNMENT -> AlignmentItem(5, Paint.Align.CENTER)
                        TextAction.DURATION -> ActionItem(13)
                    }
                    availableTextPropertyActions.add(option)
                }
            }

            // Only membership in canvasActions decides which items appear; grouping and order are
            // fixed here, so [UNDO, ADD] still puts ADD in the first group and UNDO in the last.
            this.canvasActions?.let { canvasActions ->
                CanvasActionCategory.addGroups(
                    list = textConfig.quickOptionsList.apply { clear() },
                    groups = listOf(
                        listOf(
                            if (canvasActions.contains(StickerCanvasAction.ADD))
                                CanvasActionItem(0) else null,
                            if (canvasActions.contains(StickerCanvasAction.DELETE))
                                CanvasActionItem(9) else null
                        ),
                        listOf(
                            if (canvasActions.contains(StickerCanvasAction.BRINGTOFRONT))
                                CanvasActionItem(8) else null
                        ),
                        listOf(
                            if (canvasActions.contains(StickerCanvasAction.UNDO))
                                SelectableDrawableItem(11, ConfigConstants.ICON_UNDO, false) else null,
                            if (canvasActions.contains(StickerCanvasAction.REDO))
                                SelectableDrawableItem(12, ConfigConstants.ICON_REDO, false) else null
                        )
                    )
                )
            }

            // For each font, an id found in the packs reuses that item, renamed only if name is
            // set. An unknown id with a URI registers a FontConfig asset and a new FontItem. An
            // unknown id without a URI is logged and left out.
            this.fonts?.let { fonts ->
                val fontList = textConfig.fontList
                fontList.clear()

                fonts.forEach {
                    // The outer catch handles only NoClassDefFoundError, so this exception leaves
                    // applyOn with the font list partly filled.
                    val identifier = it.identifier
                            ?: throw RuntimeException("Font identifier needs to be not null")
                    var asset = fontPackArrayList.findById<FontItem>(identifier)
                    if (asset == null) {
                        // Unknown font: register it from its URI, if one is given.
                        val fontUri = it.fontURI?.uri
                        if (fontUri != null) {
                            assetConfig.addAsset(true, FontConfig(identifier, fontUri))
                            asset = FontItem(identifier, it.name)
                        }
                    } else {
                        it.name?.let { str ->
                            asset.name = str
                        }
                    }

                    if (asset != null) {
                        fontList.addItem(asset)
                    } else {
                        Log.e("ConfigLoader", "Cant find font with id $identifier")
                    }
                }
            } ?: kotlin.run {
                // If FontPack is absent, the font list is left as it is, and the colors and
                // allowEmojis are still applied.
                try {
                    textConfig.setFontList(FontPack.getFontPack())
                } catch (ex: NoClassDefFoundError) {
                }
            }

            this.defaultTextColor?.let { defaultTextColor ->
                textConfig.setDefaultTextColor(defaultTextColor.value)
            }

            // The list is rebuilt with a color header first, then one ColorItem per palette entry
            // in order; an entry with no color throws after earlier entries are already added.
            this.textColors?.let { textColors ->
                val fillList = textConfig.textColorList
                fillList.clear()
                fillList.add(ColorHeaderItem(ColorOption.CATEGORY_ID_COLOR))
                textColors.forEach {
                    fillList.add(ColorItem(
                            it.name, ColorConfig(it.color?.value ?: throw RuntimeException("Text color value is not defined"))))
                }
            }

            // Same rebuild as the text colors, applied to the background color list.
            this.backgroundColors?.let { backgroundColors ->
                val backgroundColorList = textConfig.textBackgroundColorList
                backgroundColorList.clear()
                backgroundColorList.add(ColorHeaderItem(ColorOption.CATEGORY_ID_COLOR))
                backgroundColors.forEach {
                    backgroundColorList.add(ColorItem(
                            it.name, ColorConfig(it.color?.value
                                    ?: throw RuntimeException("Text background color value is not defined"))))
                }
            }

            // Written to a static on TextLayer, not to textConfig, and reached only if every step
            // above completed.
            TextLayer.allowEmojis = allowEmojis
        } catch (ex: NoClassDefFoundError) {
        }

    }
}
