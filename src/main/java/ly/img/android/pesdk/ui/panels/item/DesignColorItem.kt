/*
 * A text-design colour entry: a ColorItem whose constructors demand a non-null ColorConfig.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.model.config.ColorConfig

/**
 * A colour of the text design tool.
 */
open class DesignColorItem : ColorItem {

  /**
   * A non-null colour means the id is always built from the colour, never the header id, and the
   * swatch is painted.
   */
  constructor(@StringRes nameRes: Int, color: ColorConfig) : super(nameRes, color)

  constructor(name: String?, color: ColorConfig) : super(name, color)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DesignColorItem> = object : Parcelable.Creator<DesignColorItem> {
      override fun createFromParcel(source: Parcel) = DesignColorItem(source)
      override fun newArray(size: Int) = arrayOfNulls<DesignColorItem>(size)
    }
  }
}
