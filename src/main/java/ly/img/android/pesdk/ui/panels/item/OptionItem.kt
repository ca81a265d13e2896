/*
 * A panel entry keyed by an integer type, which also becomes its id as text, so PanelItem's
 * equality compares types: two OptionItems of type 3 both get id "3" and are equal.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An option of a tool panel; the panel tells its options apart by [type].
 */
open class OptionItem : PanelItem {

  val type: Int

  constructor(type: Int, name: String, thumbnailSource: ImageSource) : super(type.toString(), name, thumbnailSource) {
    this.type = type
  }

  constructor(type: Int, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(type.toString(), nameRes, thumbnailSource) {
    this.type = type
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    // Read after the PanelItem fields, matching writeToParcel, which writes the type last.
    type = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(type)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OptionItem> = object : Parcelable.Creator<OptionItem> {
      override fun createFromParcel(source: Parcel) = OptionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<OptionItem>(size)
    }
  }
}
