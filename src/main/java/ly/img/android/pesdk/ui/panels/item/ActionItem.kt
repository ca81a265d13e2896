package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * An action of the text tool, told apart by its type.
 */
open class ActionItem : OptionItem {

  constructor(type: Int) : super(type, 0, null)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ActionItem> = object : Parcelable.Creator<ActionItem> {
      override fun createFromParcel(source: Parcel) = ActionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ActionItem>(size)
    }
  }
}
