package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * A focus mode of the focus tool, told apart by its type.
 */
open class FocusItem : OptionItem {

  constructor(type: Int) : super(type, 0, null)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FocusItem> = object : Parcelable.Creator<FocusItem> {
      override fun createFromParcel(source: Parcel) = FocusItem(source)
      override fun newArray(size: Int) = arrayOfNulls<FocusItem>(size)
    }
  }
}
