package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * The action of the text design tool that inverts the design, told apart by its type.
 */
open class InvertActionItem : OptionItem {

  constructor(type: Int) : super(type, 0, null)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<InvertActionItem> = object : Parcelable.Creator<InvertActionItem> {
      override fun createFromParcel(source: Parcel) = InvertActionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<InvertActionItem>(size)
    }
  }
}
