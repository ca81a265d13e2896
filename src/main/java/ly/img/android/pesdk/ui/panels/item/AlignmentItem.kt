/*
 * A text-tool alignment option that carries a Paint.Align along with its fixed label and icon, and
 * writes it to a Parcel after the OptionItem data.
 */
package ly.img.android.pesdk.ui.panels.item

import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * The alignment option of the text tool, with the [align]ment it shows.
 */
open class AlignmentItem : OptionItem {

  /**
   * Set once per instance, either from the constructor or from the parcel.
   */
  val align: Paint.Align

  constructor(type: Int, align: Paint.Align) : super(type, R.string.imgly_tool_align, ImageSource.create(R.drawable.imgly_icon_tool_align)) {
    this.align = align
  }

  /**
   * Reads the int that writeToParcel appends after the superclass data, and maps it back with
   * values(). An out-of-range int throws.
   */
  protected constructor(parcel: Parcel) : super(parcel) {
    align = Paint.Align.values()[parcel.readInt()]
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Must come after super.writeToParcel, matching the read order in the parcel constructor.
    dest.writeInt(align.ordinal)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<AlignmentItem> = object : Parcelable.Creator<AlignmentItem> {
      override fun createFromParcel(source: Parcel) = AlignmentItem(source)
      override fun newArray(size: Int) = arrayOfNulls<AlignmentItem>(size)
    }
  }
}
