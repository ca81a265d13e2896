package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An entry of the main menu; its [id] is the id of the tool it opens.
 */
open class ToolItem : PanelItem {

  constructor(id: String, @StringRes nameRes: Int, icon: ImageSource?) : super(id, nameRes, icon)

  protected constructor(parcel: Parcel) : super(parcel)

  override val isSelectable: Boolean
    get() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ToolItem> = object : Parcelable.Creator<ToolItem> {
      override fun createFromParcel(source: Parcel) = ToolItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ToolItem>(size)
    }
  }
}
