package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * An adjustment option of the sticker tool, told apart by its type.
 */
open class AdjustmentItem : OptionItem {

  constructor(type: Int) : super(type, 0, null)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AdjustmentItem> = object : Parcelable.Creator<AdjustmentItem> {
      override fun createFromParcel(source: Parcel) = AdjustmentItem(source)
      override fun newArray(size: Int) = arrayOfNulls<AdjustmentItem>(size)
    }
  }
}
