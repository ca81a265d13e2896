package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * An action on the selected layer in the quick option bar, told apart by its type.
 */
open class CanvasActionItem : OptionItem {

  constructor(type: Int) : super(type, 0, null)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CanvasActionItem> = object : Parcelable.Creator<CanvasActionItem> {
      override fun createFromParcel(source: Parcel) = CanvasActionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<CanvasActionItem>(size)
    }
  }
}
