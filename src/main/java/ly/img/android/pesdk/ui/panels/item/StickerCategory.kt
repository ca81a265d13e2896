/*
 * A sticker category that keeps its own copy of its stickers beside the fields of PanelItem, named
 * by text or by a string resource. The list is parcelled after the PanelItem fields and read back
 * in the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A category of the sticker tool holding its stickers.
 */
open class StickerCategory : PanelItem {

  val items: ArrayList<ImageStickerItem>

  constructor(id: String, name: String?, thumbnailSource: ImageSource?, items: List<ImageStickerItem>) : super(id, name, thumbnailSource) {
    this.items = ArrayList(items)
  }

  constructor(id: String, @StringRes nameRes: Int, thumbnailSource: ImageSource?, items: List<ImageStickerItem>) : super(id, nameRes, thumbnailSource) {
    this.items = ArrayList(items)
  }

  @Suppress("UNCHECKED_CAST")
  protected constructor(parcel: Parcel) : super(parcel) {
    // Each sticker is rebuilt by its own creator, found through the class loader of
    // ImageStickerItem.
    items = ArrayList<ImageStickerItem>().also { parcel.readList(it as MutableList<Any?>, ImageStickerItem::class.java.classLoader) }
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeList(items)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<StickerCategory> = object : Parcelable.Creator<StickerCategory> {
      override fun createFromParcel(source: Parcel) = StickerCategory(source)
      override fun newArray(size: Int) = arrayOfNulls<StickerCategory>(size)
    }
  }
}
