/*
 * A colour-list title built as a ColorItem with a null colour, given its own header layout and
 * marked as not selectable.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.R

/**
 * The title over a colour list: a [ColorItem] without a colour that can't be selected.
 */
class ColorHeaderItem : ColorItem {

  /**
   * The null colour gives the id imgly_color_header and makes ColorItem.onBind leave the swatch
   * untouched.
   */
  constructor(@StringRes nameRes: Int) : super(nameRes, null)

  private constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = R.layout.imgly_list_item_color_header

  /**
   * Lists that honour isSelectable will not let the title be picked.
   */
  override val isSelectable: Boolean
    get() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ColorHeaderItem> = object : Parcelable.Creator<ColorHeaderItem> {
      override fun createFromParcel(source: Parcel) = ColorHeaderItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorHeaderItem>(size)
    }
  }
}
