/*
 * Holds the sticker editor's UI settings as a parcelable ImglySettings object: the sticker panel
 * items, the option menu, the quick options and a color palette. All four lists are stored through
 * DefaultPropertyDelegate, each starting from the default built in its initializer. onCreate trims
 * the option list for editors other than VESDK. addImageStickerItem rebuilds the category whose id
 * is "imgly_sticker_category_personal" with the new sticker added, then inserts, replaces or
 * appends it in stickerLists. CREATOR rebuilds instances from a Parcel through the constructor.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import datasource.DataSourceIdItemList
import labels.ColorResources
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.ActivatableImageItem
import ly.img.android.pesdk.ui.panels.item.AdjustmentItem
import ly.img.android.pesdk.ui.panels.item.ColorAdjustmentItem
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.PersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.SelectableDrawableItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.ui.panels.item.StickerCategory
import ly.img.android.pesdk.utils.DataSourceArrayList
import resources.ColorOption
import resources.drawable

/**
 * Configuration object for Sticker UI.
 * You can change [optionList] and [quickOptionList].
 */
open class UiConfigSticker @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * Removes the option with id 16 unless the editor is the VESDK.
     */
    override fun onCreate() {
        super.onCreate()
        // Option 16 is the first default entry in optionList. It is dropped here, after
        // super.onCreate(), for every editor type except VESDK.
        if (config != EditorType.VESDK) {
            // removeAll drops every entry of type 16, not only the first one; if the list holds no
            // such entry, nothing changes.
            optionList.removeAll { it.type == 16 }
        }
    }

    /**
     * Starts as an empty list and is read only through stickerLists; the code shown changes it
     * through the list's own methods and never reassigns it.
     */
    private var stickerListsValue: DataSourceIdItemList<PanelItem> by DefaultPropertyDelegate(
        DataSourceIdItemList<PanelItem>(),
        DataSourceIdItemList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The main list of items shown the UI.
     */
    val stickerLists: DataSourceIdItemList<PanelItem>
        get() = stickerListsValue

    /**
     * Replaces the content of [stickerLists] with the given lists.
     */
    fun setStickerLists(stickerLists: List<PanelItem>) {
        // setItems changes the list object that the getter returns, so code holding stickerLists
        // sees the new content.
        this.stickerLists.setItems(stickerLists)
    }

    /**
     * Searches the [stickerLists] data source list for the item with the given [id].
     */
    fun findItemById(id: String?) = stickerLists.findById<PanelItem>(id)

    /**
     * Adds [imageStickerItem] to the personal sticker category, creating the category if it does not exist yet.
     */
    fun addImageStickerItem(imageStickerItem: ImageStickerItem) {
        // The safe cast gives null both when no item has this id and when the item found is not a
        // StickerCategory; in both cases a new category is built.
        val personalStickerCategory = findItemById("imgly_sticker_category_personal") as? StickerCategory
        // Copies the existing stickers into a new ArrayList, so adding to it does not change the
        // old category's list; capacity 1 fits the single new sticker.
        val items = personalStickerCategory?.let { ArrayList(it.items) } ?: ArrayList(1)

        items.add(imageStickerItem)

        // If the category exists, this finds its position by id. If not, it matches the first item
        // that is not a PersonalStickerItem. Example: for [PersonalStickerItem A, StickerCategory
        // X] with no personal category, the index is 1, so the new category goes between A and X.
        val indexOfPersonalCategory = stickerLists.indexOfFirst { sticker ->
            (sticker !is PersonalStickerItem)
                    && ((sticker.id == "imgly_sticker_category_personal") || (personalStickerCategory == null))
        }
        // A new category object is built on every call; its thumbnail is the added sticker's
        // thumbnailSource, so the icon follows the latest addition.
        val personalStickers = StickerCategory(
            "imgly_sticker_category_personal",
            ColorResources.personalCategoryTitle,
            imageStickerItem.thumbnailSource,
            items
        )

        if (indexOfPersonalCategory > -1) {
            if (personalStickerCategory == null) {
                stickerLists.insertItem(indexOfPersonalCategory, personalStickers)
            } else {
                // Replacing at the found index keeps the category where it was in the list.
                stickerLists.replaceItem(indexOfPersonalCategory, personalStickers)
            }
        } else {
            // Reached when no item matched, for example an empty list or one holding only
            // PersonalStickerItems; the category then goes at the end.
            stickerLists.addItem(personalStickers)
        }
    }

    /**
     * The list of [OptionItem]s of the UI. This list can be changed by removing or adding items.
     */
    var optionList: DataSourceArrayList<OptionItem> by DefaultPropertyDelegate(
        DataSourceArrayList<OptionItem>().apply {
            // The order added here is the default order of the option list; this first entry is
            // the one onCreate removes for non-VESDK editors.
            add(AdjustmentItem(16))
            add(AdjustmentItem(14))
            add(AdjustmentItem(13))
            add(ActivatableImageItem(15, ColorResources.blendModeTitle, drawable.imgly_icon_optionmenu_blendmode))
            add(ColorAdjustmentItem(2, 0))
            add(ColorAdjustmentItem(1, 0))
            add(AdjustmentItem(12))
            add(AdjustmentItem(10))
            add(AdjustmentItem(11))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The quick [OptionItem]s of the UI. This list can be changed by removing or adding items.
     */
    var quickOptionList: DataSourceArrayList<PanelItem> by DefaultPropertyDelegate(
        DataSourceArrayList<PanelItem>().apply {
            // Default order of the quick options; the two SpaceFillItem(1) entries split them into
            // groups: add and delete, flip and to-front, then the two selectable drawables.
            add(IconItem(0, ColorResources.addTitle, ImageSource.create(drawable.imgly_icon_add)))
            add(IconItem(7, ColorResources.deleteTitle, ImageSource.create(drawable.imgly_icon_delete)))
            add(SpaceFillItem(1))
            add(IconItem(3, ColorResources.flipTitle, ImageSource.create(drawable.imgly_icon_horizontal_flip)))
            add(DrawableItem(6, ColorResources.toFrontTitle, ImageSource.create(drawable.imgly_icon_to_front)))
            add(SpaceFillItem(1))
            // Both selectable items start with false as their third argument.
            add(SelectableDrawableItem(9, drawable.imgly_icon_transparent, false))
            add(SelectableDrawableItem(8, drawable.imgly_icon_colored, false))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Palette of colors for stickers.
     */
    var stickerColorList: DataSourceArrayList<ColorItem> by DefaultPropertyDelegate(
        DataSourceArrayList<ColorItem>().apply {
            // The header comes first, followed by the color entries in display order.
            add(ColorHeaderItem(ColorOption.headerTitle))
            // Colors are ARGB ints; here the alpha byte is zero, which fits the transparent entry.
            add(ColorItem(ColorOption.transparent, ColorConfig(0x00000000)))
            // Hex literals above Int.MAX_VALUE are Longs in Kotlin; toInt() keeps the low 32 bits,
            // so 0xffffffff becomes -1 with the same ARGB bits.
            add(ColorItem(ColorOption.white, ColorConfig(0xffffffff.toInt())))
            add(ColorItem(ColorOption.gray, ColorConfig(0xff7d7d7d.toInt())))
            add(ColorItem(ColorOption.black, ColorConfig(0xff000000.toInt())))
            add(ColorItem(ColorOption.lightBlue, ColorConfig(0xff66ccff.toInt())))
            add(ColorItem(ColorOption.blue, ColorConfig(0xff6686ff.toInt())))
            add(ColorItem(ColorOption.purple, ColorConfig(0xff8666ff.toInt())))
            add(ColorItem(ColorOption.orchid, ColorConfig(0xffbd67e3.toInt())))
            add(ColorItem(ColorOption.pink, ColorConfig(0xffff65cb.toInt())))
            add(ColorItem(ColorOption.red, ColorConfig(0xffe75050.toInt())))
            add(ColorItem(ColorOption.orange, ColorConfig(0xfff28855.toInt())))
            add(ColorItem(ColorOption.gold, ColorConfig(0xfffecc66.toInt())))
            add(ColorItem(ColorOption.yellow, ColorConfig(0xfffff763.toInt())))
            add(ColorItem(ColorOption.lime, ColorConfig(0xffcbff65.toInt())))
            add(ColorItem(ColorOption.green, ColorConfig(0xff9cef96.toInt())))
            add(ColorItem(ColorOption.aqua, ColorConfig(0xff54ffea.toInt())))
        },
        DataSourceArrayList::class.java,
        RevertStrategy.PRIMITIVE,
        true,
        arrayOf(),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * Delegates to ImglySettings.clone and returns Any, so callers cast the result to
     * UiConfigSticker.
     */
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UiConfigSticker> = object : Parcelable.Creator<UiConfigSticker> {
            // Passes the parcel to the constructor, which hands it on to ImglySettings.
            override fun createFromParcel(source: Parcel) = UiConfigSticker(source)
            // Returns an array of the requested size that holds only nulls.
            override fun newArray(size: Int): Array<UiConfigSticker?> = arrayOfNulls(size)
        }
    }
}
