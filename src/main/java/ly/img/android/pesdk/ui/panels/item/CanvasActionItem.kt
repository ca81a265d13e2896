package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import bp.ItemLayouts
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An action on the selected layer in the quick option bar, told apart by its type: 0 add, 8 to
 * front, 9 delete; shown as its icon.
 */
open class CanvasActionItem : OptionItem {

  constructor(type: Int) : super(
    type,
    when (type) { 0 -> R.string.imgly_option_add; 8 -> R.string.imgly_option_to_front; else -> R.string.imgly_option_delete },
    ImageSource.create(when (type) { 0 -> R.drawable.imgly_icon_add; 8 -> R.drawable.imgly_icon_to_front; else -> R.drawable.imgly_icon_delete })
  )

  override fun getLayout(): Int = ItemLayouts.icon

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CanvasActionItem> = object : Parcelable.Creator<CanvasActionItem> {
      override fun createFromParcel(source: Parcel) = CanvasActionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<CanvasActionItem>(size)
    }
  }
}
