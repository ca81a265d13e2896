/*
 * Passes its type and colour straight to ColorOptionItem and adds no fields of its own, so it
 * parcels exactly as ColorOptionItem does.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * The colour option of the brush tool, showing the brush colour.
 */
open class SpaceItem : ColorOptionItem {

  constructor(type: Int, color: Int) : super(type, color)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SpaceItem> = object : Parcelable.Creator<SpaceItem> {
      override fun createFromParcel(source: Parcel) = SpaceItem(source)
      override fun newArray(size: Int) = arrayOfNulls<SpaceItem>(size)
    }
  }
}
