/*
 * Holds a filter category's entries beside the fields kept by AbstractFilterCategory and carries
 * them through a Parcel: superclass fields first, then the list, in the same order on both sides.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A folder of filters.
 */
open class FilterCategoryItem : AbstractFilterCategory {

  val itemList: ArrayList<StickerItem>

  constructor(id: String, name: String?, thumbnailSource: ImageSource?, items: List<StickerItem>) : super(id, name, thumbnailSource) {
    itemList = ArrayList(items)
  }

  @Suppress("UNCHECKED_CAST")
  protected constructor(parcel: Parcel) : super(parcel) {
    // Each element is rebuilt by its own Parcelable creator, which is looked up with the class
    // loader of FilterItemData.
    itemList = ArrayList<StickerItem>().also { parcel.readList(it as MutableList<Any?>, FilterItemData::class.java.classLoader) }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeList(itemList)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FilterCategoryItem> = object : Parcelable.Creator<FilterCategoryItem> {
      override fun createFromParcel(source: Parcel) = FilterCategoryItem(source)
      override fun newArray(size: Int) = arrayOfNulls<FilterCategoryItem>(size)
    }
  }
}
