package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * A font of the text tool; its [id] is the id of its font asset.
 */
open class FontItem : PanelItem {

  constructor(id: String, name: String?) : super(id, name, null)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FontItem> = object : Parcelable.Creator<FontItem> {
      override fun createFromParcel(source: Parcel) = FontItem(source)
      override fun newArray(size: Int) = arrayOfNulls<FontItem>(size)
    }
  }
}
