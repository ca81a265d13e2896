/*
 * Defines an ImageStickerItem that also carries a DialogFragment class. The class is written to
 * the Parcel as a Serializable after all superclass fields and read back in that same position.
 * Because of that, writeToParcel and the parcel constructor must keep the same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.DialogFragment

open class DialogFragmentItem: ImageStickerItem {
  val fragmentClass: Class<out DialogFragment>

  /**
   * @suppress
   */
  constructor(parcel: Parcel) : super(parcel) {
    // readSerializable yields a plain Serializable, and the generic cast cannot check the type
    // argument. The value is therefore whatever writeToParcel stored.
    @Suppress("UNCHECKED_CAST")
    fragmentClass = parcel.readSerializable() as Class<out DialogFragment>
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // This must be written after the superclass data, because the parcel constructor reads it only
    // once super(parcel) is done.
    dest.writeSerializable(fragmentClass)
  }

  /**
   * Defines a custom used to Parcelize the [DialogFragmentItem]
   *
   * @suppress
   */
  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<DialogFragmentItem> = object :
        Parcelable.Creator<DialogFragmentItem> {
      /**
       * @suppress
       */
      override fun createFromParcel(source: Parcel): DialogFragmentItem = DialogFragmentItem(source)

      /**
       * @suppress
       */
      override fun newArray(size: Int): Array<DialogFragmentItem?> = arrayOfNulls(size)
    }
  }

}
