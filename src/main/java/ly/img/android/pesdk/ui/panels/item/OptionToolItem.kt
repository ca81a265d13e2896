package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An option of a tool that opens a further tool, so it is not kept selected.
 */
open class OptionToolItem : OptionItem {

  constructor(type: Int, @StringRes nameRes: Int, icon: ImageSource?) : super(type, nameRes, icon)

  protected constructor(parcel: Parcel) : super(parcel)

  override val isSelectable: Boolean
    get() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OptionToolItem> = object : Parcelable.Creator<OptionToolItem> {
      override fun createFromParcel(source: Parcel) = OptionToolItem(source)
      override fun newArray(size: Int) = arrayOfNulls<OptionToolItem>(size)
    }
  }
}
