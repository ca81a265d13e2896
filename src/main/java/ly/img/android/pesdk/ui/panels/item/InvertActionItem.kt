package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import bp.ItemLayouts
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * The action of the text design tool that inverts the design, told apart by its type; shown as
 * its icon.
 */
open class InvertActionItem : OptionItem {

  constructor(type: Int) : super(type, R.string.imgly_option_invert, ImageSource.create(R.drawable.imgly_icon_invert))

  override fun getLayout(): Int = ItemLayouts.icon

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<InvertActionItem> = object : Parcelable.Creator<InvertActionItem> {
      override fun createFromParcel(source: Parcel) = InvertActionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<InvertActionItem>(size)
    }
  }
}
