/*
 * A ColorOptionItem for sticker colours; it adds no fields and passes everything to
 * ColorOptionItem, including the dirty-flag swatch handling.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * A sticker colour option (tint or ink), showing its colour.
 */
open class ColorAdjustmentItem : ColorOptionItem {

  /**
   * Uses ColorOptionItem's two-argument constructor, so the label resource is 0.
   */
  constructor(type: Int, color: Int) : super(type, color)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ColorAdjustmentItem> = object : Parcelable.Creator<ColorAdjustmentItem> {
      override fun createFromParcel(source: Parcel) = ColorAdjustmentItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorAdjustmentItem>(size)
    }
  }
}
