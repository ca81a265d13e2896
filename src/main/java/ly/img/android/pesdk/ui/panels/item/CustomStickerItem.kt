/*
 * A sticker category that stores the CustomStickerFragment subclass offering its stickers. It
 * parcels that class with writeSerializable after the PanelItem data, and the parcel constructor
 * reads it back in the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import customsticker.CustomStickerFragment
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A sticker category whose stickers a fragment of [fragmentClass] offers.
 */
open class CustomStickerItem : PanelItem {

  /**
   * Holds the class, not a fragment instance.
   */
  val fragmentClass: Class<out CustomStickerFragment>

  constructor(id: String, name: String?, thumbnailSource: ImageSource?, fragmentClass: Class<out CustomStickerFragment>) : super(id, name, thumbnailSource) {
    this.fragmentClass = fragmentClass
  }

  @Suppress("UNCHECKED_CAST")
  protected constructor(parcel: Parcel) : super(parcel) {
    // The cast is unchecked, so a wrong serialized value at this position fails later, where it is
    // used as a fragment class.
    fragmentClass = parcel.readSerializable() as Class<out CustomStickerFragment>
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Appended last; must match the read order in the parcel constructor.
    dest.writeSerializable(fragmentClass)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CustomStickerItem> = object : Parcelable.Creator<CustomStickerItem> {
      override fun createFromParcel(source: Parcel) = CustomStickerItem(source)
      override fun newArray(size: Int) = arrayOfNulls<CustomStickerItem>(size)
    }
  }
}
