package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * A text colour option (text or background colour), showing its colour.
 */
open class ColorToggleItem : ColorOptionItem {

  constructor(type: Int, color: Int) : super(type, color)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ColorToggleItem> = object : Parcelable.Creator<ColorToggleItem> {
      override fun createFromParcel(source: Parcel) = ColorToggleItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorToggleItem>(size)
    }
  }
}
