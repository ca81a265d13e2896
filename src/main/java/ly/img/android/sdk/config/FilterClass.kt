/*
 * Rebuilds the editor's filter panel list from configured categories and items. applyOn first
 * loads two built-in catalogs, one grouped into category folders and one flat, and either stays
 * empty if the SDK classes are missing. With no categories configured, one catalog becomes the
 * filter list as is. Otherwise the list is cleared and starts with a "none" entry. Each category
 * is then resolved against the grouped catalog, and each item is looked up in the flat catalog or
 * created as a new LUT or color asset registered in settingsList.assetConfig. flattenCategories
 * decides whether items go into the list directly or inside category folders.
 */
package ly.img.android.sdk.config

import android.util.Log

import ly.img.android.DefaultImageResources
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.AbstractFilterCategory
import ly.img.android.pesdk.ui.panels.item.FilterCategoryItem
import ly.img.android.pesdk.ui.panels.item.FilterItemData
import ly.img.android.pesdk.ui.panels.item.PanelItem

import mn.FilterPack
import mn.FilterResources

import datasource.DataSourceIdItemList

import filter.ColorFilterAsset
import filter.FilterAsset
import filter.LutFilterAsset

/**
 * Only flattenCategories == true flattens, so null acts as false; a null categories array keeps a
 * built-in catalog instead of building a custom list.
 */
data class FilterClass(
    var flattenCategories: Boolean? = null,
    var categories: Array<FilterCategoryClass>? = null
) {
    fun applyOn(settingsList: SettingsList) {
        // Category lookups by id go to this grouped catalog; if loading fails it stays empty and
        // every findById returns null.
        val collectionWithFolder = DataSourceIdItemList<PanelItem>()
        try {
            collectionWithFolder.addAll(FilterPack.getFilterPack())
        } catch (e: java.lang.NoClassDefFoundError) {
            // Ignored when the required SDK classes are missing
        }

        // Item lookups go to this flat catalog, which holds the individual filters without their
        // folders.
        val collectionWithoutFolder = DataSourceIdItemList<PanelItem>()
        try {
            collectionWithoutFolder.addAll(FilterPack.getFilterPackWithoutFolders())
        } catch (e: java.lang.NoClassDefFoundError) {
            // Ignored when the required SDK classes are missing
        }

        try {
            (settingsList.getSettings(UiConfigFilter::class.java) as UiConfigFilter).apply {
                // Any non-null categories array, even an empty one, replaces the list; an empty
                // array leaves only the "none" entry.
                categories?.let { inputCategorys ->
                    val assets = settingsList.assetConfig
                    filters.apply {
                        // Clearing first and then adding "none" makes the result "none" followed
                        // by the categories in input order.
                        clear()
                        add(
                            FilterItemData(
                                "imgly_filter_none",
                                FilterResources.FILTER_NONE_THUMBNAIL
                            )
                        )

                        inputCategorys.forEach { inputCategory ->
                            val category = requireNotNull(inputCategory.identifier) {
                               throw RuntimeException("Filter category must have an id")
                            }
                            // This is null when the grouped catalog has no category with this id,
                            // and the name and thumbnail fallbacks below then skip it.
                            val filterCategoryOriginal: AbstractFilterCategory? =
                                collectionWithFolder.findById(category)
                            // A non-null items array, even an empty one, rebuilds the category
                            // from these items; a null array reuses the built-in category
                            // unchanged apart from name and thumbnail.
                            if (inputCategory.items != null) {
                                val filterList = ArrayList<PanelItem>(inputCategory.items?.size ?: 0)
                                inputCategory.items?.forEach { inputItem ->
                                    val itemId = inputItem.identifier
                                        ?: throw RuntimeException("The identifier of a filter is NOT optional")
                                    // A known filter id reuses the catalog item, renaming that
                                    // shared object in place when a name is given; only unknown
                                    // ids reach the asset creation below.
                                    val filterItem =
                                        collectionWithoutFolder.findById<PanelItem>(inputItem.identifier)
                                            ?.also { existing ->
                                                inputItem.name?.let { existing.name = it }
                                            }
                                            ?: run { // Add overwrite filter
                                                // lutURI takes priority and yields a LUT asset built
                                                // from the tile counts. Without it, a lightColor
                                                // yields a color asset, and darkColor must then also
                                                // be set or the !! throws.
                                                val source = run {
                                                    val lutUri = inputItem.lutURI?.uri
                                                    if (lutUri != null) {
                                                        val verticalTileCount = inputItem.verticalTileCount
                                                        val horizontalTileCount = inputItem.horizontalTileCount
                                                        LutFilterAsset(
                                                            itemId,
                                                            ImageSource.create(lutUri)!!,
                                                            verticalTileCount,
                                                            horizontalTileCount
                                                        )
                                                    } else if(inputItem.lightColor != null){
                                                        val lightColor = inputItem.lightColor!!
                                                        val darkColor = inputItem.darkColor!!
                                                        ColorFilterAsset(
                                                            itemId,
                                                            lightColor.value,
                                                            darkColor.value
                                                        )
                                                    } else {
                                                        // With neither a LUT nor colors, the item is still
                                                        // listed, but its asset is FilterAsset.NONE.
                                                        Log.e("ConfigLoader", "Did not found filter item with id $itemId")
                                                        FilterAsset.NONE
                                                    }
                                                }
                                                // The asset and the FilterItemData created next
                                                // share itemId, which links the panel entry to the
                                                // registered asset.
                                                assets.addAsset(true, source)

                                                FilterItemData(itemId, inputItem.name)
                                            }

                                    filterList.add(filterItem)
                                }

                                // When flattening, the items go straight into the list and the
                                // category's own name and thumbnail are dropped.
                                if (flattenCategories == true) {
                                    addAll(filterList)
                                } else { // Overwrite filters
                                    // Name fallback order: configured name, then the built-in
                                    // category's name, then an empty string.
                                    val name = inputCategory.name ?: (filterCategoryOriginal?.name ?: "")
                                    // Thumbnail fallback order: configured thumbnailURI, then the
                                    // built-in category's thumbnail, then the default thumbnail; a
                                    // null result from ImageSource.create also falls through.
                                    val thumbnailSource = run {
                                        val uri = inputCategory.thumbnailURI?.uri
                                        if(uri != null) {
                                            ImageSource.create(uri)
                                        } else null
                                    } ?: (filterCategoryOriginal?.thumbnailSource
                                        ?: ImageSource.create(DefaultImageResources.DEFAULT_THUMBNAIL))
                                    add(
                                        FilterCategoryItem(
                                            category,
                                            name,
                                            thumbnailSource,
                                            filterList
                                        )
                                    )
                                }
                            } else if (filterCategoryOriginal != null) {
                                // Flattening only unpacks FilterCategoryItem instances, and
                                // filterIsInstance keeps just PanelItem entries. Any other
                                // category type is added whole even when flattening.
                                if (flattenCategories == true && filterCategoryOriginal is FilterCategoryItem) {
                                    addAll(filterCategoryOriginal.itemList.filterIsInstance<PanelItem>())
                                } else { // Overwrite existing
                                    // These assignments mutate the built-in category object before
                                    // it is added.
                                    inputCategory.thumbnailURI?.uri?.let {
                                        filterCategoryOriginal.thumbnailSource = ImageSource.create(it)
                                    }
                                    inputCategory.name?.let {
                                        filterCategoryOriginal.name = it
                                    }
                                    add(filterCategoryOriginal)
                                }
                            } else {
                                // A category that is neither configured with items nor found in
                                // the catalog is left out of the list, with only a log entry.
                                Log.i("ConfigLoader", "Does not found filter category with id $category")
                            }
                        }
                    }
                } ?: run {
                    // With no categories configured, the whole catalog becomes the list: the flat
                    // one when flattening, otherwise the grouped one.
                    setFilters(if (flattenCategories == true) collectionWithoutFolder else collectionWithFolder)
                }
            }
        } catch (e: java.lang.NoClassDefFoundError) {
            // Ignored when the required SDK classes are missing
        }
    }
}
