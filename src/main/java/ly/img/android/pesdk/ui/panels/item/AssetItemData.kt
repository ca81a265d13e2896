package ly.img.android.pesdk.ui.panels.item

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.R
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.viewholder.CropViewHolder
import registry.ConfigMap

/**
 * An entry standing for the config asset with its [id]. Without a name of its own it is named
 * after its asset (a crop aspect as "width:height"); without a thumbnail the list draws one.
 */
open class AssetItemData : PanelItem {

  @JvmOverloads
  constructor(id: String, @StringRes nameRes: Int = 0, thumbnailSource: ImageSource? = null) : super(id, nameRes, thumbnailSource)

  constructor(id: String, name: String?, thumbnailSource: ImageSource?) : super(id, name, thumbnailSource)

  protected constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_crop

  override val viewHolderClass: Class<out AssetListAdapter.AdapterViewHolder<*, *>>
    get() = CropViewHolder::class.java

  /** Whether the entry shows a given image rather than one drawn for its asset. */
  fun hasStaticThumbnail() = thumbnailSource != null

  /** The thumbnail as a bitmap of about [size] pixels, null without a thumbnail. */
  fun getThumbnailBitmap(size: Int): Bitmap? = thumbnailSource?.getBitmap(size, size, true)

  fun getName(configMap: ConfigMap): String? =
    name ?: getData<CropAspect>(configMap)?.takeUnless { it.isFull() }?.let { "${it.width}:${it.height}" }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AssetItemData> = object : Parcelable.Creator<AssetItemData> {
      override fun createFromParcel(source: Parcel) = AssetItemData(source)
      override fun newArray(size: Int) = arrayOfNulls<AssetItemData>(size)
    }
  }
}
