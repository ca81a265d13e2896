package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * An action of the text design tool, told apart by its type.
 */
open class DesignActionItem : OptionItem {

  constructor(type: Int) : super(type, 0, null)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DesignActionItem> = object : Parcelable.Creator<DesignActionItem> {
      override fun createFromParcel(source: Parcel) = DesignActionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<DesignActionItem>(size)
    }
  }
}
