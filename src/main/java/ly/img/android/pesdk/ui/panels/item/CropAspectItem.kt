/*
 * A crop-mask entry that reuses AssetItemData's naming but has its own layout and view holder. Its
 * label falls back from the item's name to the crop aspect found in the config map.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.R
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.viewholder.CropMaskViewHolder
import registry.ConfigMap

/**
 * A crop mask entry, labelled with its name or its aspect.
 */
open class CropAspectItem : AssetItemData {

  @JvmOverloads
  constructor(id: String, @StringRes nameRes: Int = 0, thumbnailSource: ImageSource? = null) : super(id, nameRes, thumbnailSource)

  protected constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_crop_mask

  override val viewHolderClass: Class<out AssetListAdapter.AdapterViewHolder<*, *>>
    get() = CropMaskViewHolder::class.java

  /**
   * Same as getName. It returns the item's own name if it has one. Otherwise, a crop aspect of 16
   * by 9 that is not full gives "16:9". A full aspect, or no aspect found, gives null.
   */
  fun getLabel(configMap: ConfigMap) = getName(configMap)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CropAspectItem> = object : Parcelable.Creator<CropAspectItem> {
      override fun createFromParcel(source: Parcel) = CropAspectItem(source)
      override fun newArray(size: Int) = arrayOfNulls<CropAspectItem>(size)
    }
  }
}
