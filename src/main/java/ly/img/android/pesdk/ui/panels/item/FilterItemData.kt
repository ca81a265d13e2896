/*
 * A filter entry with either a name and no thumbnail or a drawable thumbnail and no name. It is
 * drawn with the filter list layout by an ImageFilterViewHolder instead of the StickerItem
 * defaults.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder

/**
 * A filter of the filter tool; its [id] is the id of its filter asset.
 */
open class FilterItemData : PanelItem {

  constructor(id: String, name: String?) : super(id, name, null)

  constructor(id: String, @DrawableRes thumbnail: Int) : super(id, null, ImageSource.create(thumbnail))

  /**
   * Reads only what PanelItem wrote, since this class adds no fields; CREATOR calls it.
   */
  protected constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_filter

  override val viewHolderClass: Class<out AssetListAdapter.AdapterViewHolder<*, *>>
    get() = ImageFilterViewHolder::class.java

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FilterItemData> = object : Parcelable.Creator<FilterItemData> {
      override fun createFromParcel(source: Parcel) = FilterItemData(source)
      override fun newArray(size: Int) = arrayOfNulls<FilterItemData>(size)
    }
  }
}
