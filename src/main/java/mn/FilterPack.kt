package mn

import ly.img.android.pesdk.ui.panels.item.FilterItemData
import ly.img.android.pesdk.ui.panels.item.PanelItem

/**
 * The filter tool's default filters, in folders and flat. This app ships no lookup tables, so
 * both hold the "no filter" entry.
 */
object FilterPack {
    @JvmStatic
    fun getFilterPack(): List<PanelItem> = getFilterPackWithoutFolders()

    @JvmStatic
    fun getFilterPackWithoutFolders(): List<PanelItem> = listOf(
        FilterItemData("imgly_filter_none", FilterResources.FILTER_NONE_THUMBNAIL)
    )
}
