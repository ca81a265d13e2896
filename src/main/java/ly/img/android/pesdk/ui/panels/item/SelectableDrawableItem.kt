package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * Is a special form of the [DrawableItem]
 */
open class SelectableDrawableItem : DrawableItem {

  /**
   * Enabled goes to super and then again through setEnabled, so a subclass override of setEnabled
   * runs during construction.
   */
  constructor(id: Int, drawable: Int, enabled: Boolean) : super(id, drawable, enabled) {
    setEnabled(enabled)
  }

  /**
   * @suppress
   */
  protected constructor(parcel: Parcel) : super(parcel)

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Defines a custom used to Parcelize the [SelectableDrawableItem]
   *
   * @suppress
   */
  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<SelectableDrawableItem> = object : Parcelable.Creator<SelectableDrawableItem> {
      /**
       * @suppress
       */
      override fun createFromParcel(source: Parcel): SelectableDrawableItem = SelectableDrawableItem(source)

      /**
       * @suppress
       */
      override fun newArray(size: Int): Array<SelectableDrawableItem?> = arrayOfNulls(size)
    }
  }

}
