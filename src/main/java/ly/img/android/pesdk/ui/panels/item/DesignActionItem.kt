package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import bp.ItemLayouts
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An action of the text design tool, told apart by its type: 5 add, 2 delete, 1 to front; shown
 * as its icon.
 */
open class DesignActionItem : OptionItem {

  constructor(type: Int) : super(
    type,
    when (type) { 5 -> R.string.imgly_option_add; 1 -> R.string.imgly_option_to_front; else -> R.string.imgly_option_delete },
    ImageSource.create(when (type) { 5 -> R.drawable.imgly_icon_add; 1 -> R.drawable.imgly_icon_to_front; else -> R.drawable.imgly_icon_delete })
  )

  override fun getLayout(): Int = ItemLayouts.icon

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DesignActionItem> = object : Parcelable.Creator<DesignActionItem> {
      override fun createFromParcel(source: Parcel) = DesignActionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<DesignActionItem>(size)
    }
  }
}
