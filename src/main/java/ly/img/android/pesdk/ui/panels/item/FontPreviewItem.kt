package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * The entry of a font in the text tool's font list, labelled with the font's name.
 */
open class FontPreviewItem : PanelItem {

  constructor(id: String, name: String?) : super(id, name, null)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<FontPreviewItem> = object : Parcelable.Creator<FontPreviewItem> {
      override fun createFromParcel(source: Parcel) = FontPreviewItem(source)
      override fun newArray(size: Int) = arrayOfNulls<FontPreviewItem>(size)
    }
  }
}
