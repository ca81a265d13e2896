/*
 * An overlay-tool entry that carries a BlendMode, uses its enum name as the item id and has no
 * thumbnail. The mode is parcelled as its ordinal after the PanelItem data.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.model.constant.BlendMode

/**
 * A blend mode of the overlay tool.
 */
open class BlendModeItem : PanelItem {

  val mode: BlendMode

  /**
   * Using mode.name as the id gives each mode a single id, whatever its label.
   */
  constructor(@StringRes nameRes: Int, mode: BlendMode) : super(mode.name, nameRes, null) {
    this.mode = mode
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    // The ordinal written by writeToParcel is read after the superclass fields; a bad value
    // throws.
    mode = BlendMode.values()[parcel.readInt()]
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Appended last, so it must stay in step with the read in the parcel constructor.
    dest.writeInt(mode.ordinal)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BlendModeItem> = object : Parcelable.Creator<BlendModeItem> {
      override fun createFromParcel(source: Parcel) = BlendModeItem(source)
      override fun newArray(size: Int) = arrayOfNulls<BlendModeItem>(size)
    }
  }
}
