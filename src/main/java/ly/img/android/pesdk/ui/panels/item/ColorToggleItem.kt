/*
 * A text-tool colour option whose label is picked by type, drawn with the default layout instead
 * of the swatch layout of ColorOptionItem.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import bp.ItemLayouts
import ly.img.android.R

/**
 * A text colour option (3 text colour, 4 background colour), showing its colour above its label.
 */
open class ColorToggleItem : ColorOptionItem {

  /**
   * Only type 3 gets the text colour label. Any other type, such as 4 or an unlisted 9, gets the
   * background label.
   */
  constructor(type: Int, color: Int) : super(type, if (type == 3) R.string.imgly_text_option_color else R.string.imgly_text_option_background, color)

  override fun getLayout(): Int = ItemLayouts.defaultLayout

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ColorToggleItem> = object : Parcelable.Creator<ColorToggleItem> {
      override fun createFromParcel(source: Parcel) = ColorToggleItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorToggleItem>(size)
    }
  }
}
