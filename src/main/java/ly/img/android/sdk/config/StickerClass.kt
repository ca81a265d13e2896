/*
 * Builds the sticker tool's configuration in a SettingsList from optional config fields, each of
 * which is applied only when it is non-null. Built-in sticker sources, which may be absent from
 * the build, fill a lookup list of categories and a lookup list of individual stickers.
 * UiConfigSticker then gets its colors, adjustment options and quick canvas actions replaced.
 * Finally, the categories either take the whole public list or are resolved one by one against the
 * lookups. A category may also register new image assets for sticker identifiers the lookups lack.
 */
package ly.img.android.sdk.config

import android.util.Log
import datasource.DataSourceIdItemList
import defaultstickers.DefaultStickerSource
import extrastickers.ExtraStickerSource
import labels.ColorResources
import ly.img.android.DefaultImageResources
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.giphy.feed.GiphyFeedFragment
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ActivatableImageItem
import ly.img.android.pesdk.ui.panels.item.AdjustmentItem
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.ColorAdjustmentItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.CustomStickerItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.PersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.ui.panels.item.StickerCategory
import placeholder.PlaceholderSticker
import prostickers.ProStickerSource
import resources.ColorOption
import resources.ConfigConstants

class StickerClass {
    /**
     * Set wither or not you want let the user add his personal sticker or not
     *
     * Possible values : `true`, `false`
     */
    var personalStickers: Boolean? = null
    /**
     * Define which TintMode should applied on new stickers
     */
    var defaultPersonalStickerTintMode: TintMode? = null
    /**
     * Define which stickers shown should be shown in which categories
     */
    var categories: Array<StickerCategoryClass>? = null
    /**
     * A list of color knots to apply.
     */
    var colors: Array<ColorPalette>? = null
    /**
     * A list of the adjustments actions which can proceed with the sticker.
     */
    var actions: Array<StickerAction>? = null
    /**
     * The actions which can be done on the sticker object.
     */
    var canvasActions: Array<StickerCanvasAction>? = null

    /**
     * Fills the lookup lists, rewrites the UI state and then builds the visible category list, in
     * that order. The category pass looks up ids in lists filled earlier in this same call.
     * RuntimeExceptions thrown for missing identifiers, colors or stickerURI propagate to the
     * caller, because the outer catch handles only NoClassDefFoundError. Any lists cleared before
     * such a throw stay partly filled.
     */
    fun applyOn(settingsList: SettingsList) {
        try {
            // stickerList holds every category that a configured category id can be matched
            // against. publicStickerList is used only when no categories are configured.
            val stickerList = DataSourceIdItemList<PanelItem>()
            val publicStickerList = DataSourceIdItemList<PanelItem>()

            // Each optional source has its own try, so a missing class skips only that source and
            // the remaining sources are still added.
            try {
                stickerList.add(DefaultStickerSource.sticker())
                publicStickerList.add(DefaultStickerSource.sticker())
            } catch (e: NoClassDefFoundError) {
                //Not Included
            }

            try {
                stickerList.add(ExtraStickerSource.sticker())
                publicStickerList.add(ExtraStickerSource.sticker())
            } catch (e: NoClassDefFoundError) {
                //Not Included
            }

            try {
                stickerList.add(ProStickerSource.sticker())
                // Pro stickers are always searchable by id, but they join the default public list
                // only when the editor type is VESDK.
                if (settingsList.config == EditorType.VESDK) {
                    publicStickerList.add(ProStickerSource.sticker())
                }
            } catch (e: NoClassDefFoundError) {
                //Not Included
            }

            // The GIF feed is not public either: a category naming its id (with a provider giving
            // the key) offers it.
            try {
                stickerList.add(CustomStickerItem("imgly_sticker_category_giphy", "GIF", ImageSource.create(DefaultImageResources.DEFAULT_THUMBNAIL), GiphyFeedFragment::class.java))
            } catch (e: NoClassDefFoundError) {
                //Not Included
            }

            // The placeholder goes only into stickerList, so it appears only when a category names
            // its id.
            try {
                stickerList.add(PlaceholderSticker())
            } catch (e: NoClassDefFoundError) {
                //Not Included
            }

            // stickerPackList holds individual stickers from all packs. It is searched by item
            // identifier when a category lists explicit items.
            val stickerPackList = DataSourceIdItemList<PanelItem>()

            try {
                stickerPackList += DefaultStickerSource.stickerPack()
            } catch (e: NoClassDefFoundError) {
                //Not Included
            }

            try {
                stickerPackList += ExtraStickerSource.stickerPack()
            } catch (e: NoClassDefFoundError) {
                //Not Included
            }

            try {
                stickerPackList += ProStickerSource.stickerPack()
            } catch (e: NoClassDefFoundError) {
                //Not Included
            }

            // A NoClassDefFoundError raised anywhere outside the inner tries ends the whole method
            // silently through the outer catch.
            val stickerUiState = settingsList.getSettings(UiConfigSticker::class.java) as UiConfigSticker

            colors?.let { colors ->
                val colorList = stickerUiState.stickerColorList
                // Configured colors replace the existing list entirely, with the header always
                // first. For example, two palette entries give a header plus two ColorItems.
                colorList.clear()
                colorList.add(ColorHeaderItem(ColorOption.headerTitle))

                for (colorSource in colors) {
                    colorList.add(

                        ColorItem(
                            colorSource.name,
                            ColorConfig(colorSource.color?.value ?: throw RuntimeException("Sticker color value is not defined"))
                        )

                    )
                }
            }

            defaultPersonalStickerTintMode?.let {
                // This assigns a value on the ImageStickerAsset type rather than on settingsList.
                // It maps SOLID and COLORIZED to SOLID and COLORIZED, while per-item tint modes
                // further down map to the _STICKER variants.
                ImageStickerAsset.DEFAULT_OPTIONS = when (it) {
                    TintMode.NONE -> ImageStickerAsset.StickerOptions.NO_OPTIONS
                    TintMode.SOLID -> ImageStickerAsset.StickerOptions.SOLID
                    TintMode.COLORIZED -> ImageStickerAsset.StickerOptions.COLORIZED
                    TintMode.ADJUSTMENTS -> ImageStickerAsset.StickerOptions.ADJUSTMENT_OPTIONS
                }
            }

            actions?.let { actions ->
                val optionList = stickerUiState.optionList
                // The option list is rebuilt in the order the actions are given, and a repeated
                // action adds its items again. COLOR alone contributes two items, in the order
                // shown.
                optionList.clear()
                for (action in actions) {
                    when (action) {
                        StickerAction.COLOR -> {
                            optionList.add(ColorAdjustmentItem(2, 0))
                            optionList.add(ColorAdjustmentItem(1, 0))
                        }
                        StickerAction.CONTRAST -> {
                            optionList.add(AdjustmentItem(10))
                        }
                        StickerAction.OPACITY -> {
                            optionList.add(AdjustmentItem(13))
                        }
                        StickerAction.REPLACE -> {
                            optionList.add(AdjustmentItem(14))
                        }
                        StickerAction.SATURATION -> {
                            optionList.add(AdjustmentItem(11))
                        }
                        StickerAction.BRIGHTNESS -> {
                            optionList.add(AdjustmentItem(12))
                        }
                        StickerAction.STRAIGHTEN -> {
                            optionList.add(AdjustmentItem(5))
                        }
                        StickerAction.REMOVE_BACKGROUND -> {
                            optionList.add(ActivatableImageItem(15, ColorResources.COLOR_REMOVE_BACKGROUND, ConfigConstants.ICON_REMOVE_BACKGROUND))
                        }
                        StickerAction.DURATION -> {
                            optionList.add(AdjustmentItem(16))
                        }
                        else -> {}
                    }
                }
            }

            // The quick options are cleared and rebuilt as three fixed groups, in a fixed order no
            // matter how canvasActions is ordered. An absent action leaves null in its slot
            // through takeIf. For example, [DELETE, UNDO] yields groups [null, delete], [null,
            // null] and [undo, null].
            canvasActions?.let { canvasActions ->

                CanvasActionCategory.addGroups(
                    list = stickerUiState.quickOptionList.apply { clear() }, groups = listOf(

                        listOf(
                            IconItem(
                                0,
                                ColorResources.addTitle,
                                ImageSource.create(ConfigConstants.ICON_ADD)
                            ).takeIf { StickerCanvasAction.ADD in canvasActions },

                            IconItem(
                                7,
                                ColorResources.deleteTitle,
                                ImageSource.create(ConfigConstants.ic_delete_24dp)
                            ).takeIf { StickerCanvasAction.DELETE in canvasActions },
                        ), listOf(
                            IconItem(
                                3,
                                ColorResources.flipTitle,
                                ImageSource.create(ConfigConstants.ICON_FLIP)
                            ).takeIf { StickerCanvasAction.FLIP in canvasActions },

                            IconItem(
                                6,
                                ColorResources.toFrontTitle,
                                ImageSource.create(ConfigConstants.ic_toFront_24dp)
                            ).takeIf { StickerCanvasAction.BRINGTOFRONT in canvasActions },
                        ), listOf(
                            SelectableDrawableItem(
                                9,
                                ConfigConstants.ICON_UNDO,
                                false
                            ).takeIf { StickerCanvasAction.UNDO in canvasActions },

                            SelectableDrawableItem(
                                8,
                                ConfigConstants.ICON_REDO,
                                false
                            ).takeIf { StickerCanvasAction.REDO in canvasActions },
                        )
                    )
                )
            }

            // The property is copied to a local so that the null check below smart-casts it.
            val categories = categories
            if (categories == null) {
                //If there is not sticker category defined,
                //we do take all possible stickers
                stickerUiState.setStickerLists(ArrayList(publicStickerList).apply {
                    // The personal sticker entry is inserted at index 0 so it comes before every
                    // public category.
                    if (personalStickers == true) {
                        add(0, PersonalStickerItem())
                    }
                })
            } else {
                val assetConfig = settingsList.assetConfig
                val publicStickerLists = stickerUiState.stickerLists
                // A configured category list replaces the current lists completely. Only the
                // listed categories appear, in the order given, after the optional personal entry.
                publicStickerLists.clear()

                if (personalStickers == true) {
                    publicStickerLists.addItem(
                        PersonalStickerItem()
                    )
                }

                for (categoryItem in categories) {
                    val uniqueIdentifier = categoryItem.identifier
                    val categoryId = uniqueIdentifier ?: throw RuntimeException("Sticker category must have an identifier")
                    // The result is null when no built-in category has this id. The provider is
                    // still applied and receives that null.
                    val stickerCategoryItem = stickerList.findById<PanelItem>(categoryId)

                    categoryItem.provider?.applyOn(settingsList, stickerCategoryItem)

                    // Explicit items build a fresh StickerCategory. Without items, the matching
                    // built-in category is reused.
                    if (categoryItem.items != null) {
                        val items: Array<ExistingStickerCategoryItem> = categoryItem.items!!
                        val stickerItems = ArrayList<ImageStickerItem>(items.size)

                        for (item in items) {
                            val identifier = item.identifier ?: throw RuntimeException("Sticker item must have an identifier")
                            // This is a var because it is replaced with a new ImageStickerItem
                            // when the lookup fails or yields a non-image item.
                            var stickerItem = stickerPackList.findById<PanelItem>(identifier)

                            if (stickerItem != null) {
                                // The name and thumbnail overrides change the found pack item
                                // object itself, not a copy made here.
                                item.name?.let { stickerName ->
                                    stickerItem.name = stickerName
                                }

                                item.thumbnailURI?.uri?.let { uri ->
                                    stickerItem.thumbnailSource = ImageSource.create(uri)
                                }
                            }

                            // An unknown identifier is registered as a new asset from stickerURI.
                            // The same happens for a pack entry that is not an
                            // ImageStickerItem. A missing stickerURI throws.
                            if (stickerItem !is ImageStickerItem) {
                                // The stickerURI is read only on this path, so a known image
                                // sticker never needs one.
                                val stickerSource = item.stickerURI?.uri?.let {
                                    ImageSource.create(it)
                                } ?: throw RuntimeException("Sticker stickerURI is missing")

                                // A missing tintMode counts as NONE.
                                val tintMode = when (item.tintMode) {
                                    null,
                                    TintMode.NONE,
                                    -> ImageStickerAsset.StickerOptions.NO_OPTIONS
                                    TintMode.COLORIZED -> ImageStickerAsset.StickerOptions.COLORIZED_STICKER
                                    TintMode.SOLID -> ImageStickerAsset.StickerOptions.SOLID_STICKER
                                    TintMode.ADJUSTMENTS -> ImageStickerAsset.StickerOptions.ADJUSTMENT_OPTIONS
                                }

                                assetConfig.addAsset(
                                    true,
                                    ImageStickerAsset(identifier, stickerSource, tintMode)
                                )

                                // A new item without a thumbnailURI uses its stickerURI image as
                                // the thumbnail.
                                val thumbnailSource = item.thumbnailURI?.uri?.let { ImageSource.create(it) }
                                    ?: item.stickerURI?.uri?.let { ImageSource.create(it) }

                                stickerItem = ImageStickerItem(identifier, item.name, thumbnailSource)
                            }

                            stickerItems.add(stickerItem)
                        }

                        val inputThumbnailSource = categoryItem.thumbnailURI?.uri?.let {
                            ImageSource.create(
                                it
                            )
                        }
                        // The thumbnail comes from the first available source in this order: the
                        // category's own thumbnailURI, the built-in category's thumbnail, the
                        // first item that has a thumbnailURI, and then the default image. For
                        // example, a new category with no thumbnail whose second item has one
                        // takes that item's.
                        val categoryThumbnailSource = inputThumbnailSource
                            ?: stickerCategoryItem?.thumbnailSource
                            ?: ImageSource.create(categoryItem.items?.firstOrNull { it.thumbnailURI?.uri != null }?.thumbnailURI?.uri)
                            ?: ImageSource.create(DefaultImageResources.DEFAULT_THUMBNAIL)

                        // The name stays null when neither the config nor a built-in category
                        // supplies one.
                        val categoryName = categoryItem.name ?: stickerCategoryItem?.name

                        publicStickerLists.addItem(
                            StickerCategory(categoryId, categoryName, categoryThumbnailSource, stickerItems)
                        )
                    } else if (stickerCategoryItem == null) {
                        // A category with no items and an unknown id is skipped after logging, so
                        // it adds no entry.
                        Log.i("ConfigLoader", "Does not found sticker category with id $categoryId")
                    } else {
                        // The overrides change the built-in category object itself before it is
                        // added.
                        categoryItem.thumbnailURI?.uri?.let {
                            stickerCategoryItem.thumbnailSource = ImageSource.create(it)
                        }
                        categoryItem.name?.let { stickerCategoryItem.name = it }

                        publicStickerLists.addItem(stickerCategoryItem)
                    }
                }
            }
        } catch (notFound: NoClassDefFoundError) {
            // Sticker tool not included
        }
    }
}
