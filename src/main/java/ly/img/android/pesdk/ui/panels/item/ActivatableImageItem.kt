/*
 * List item that shows a drawable resource and carries an activated flag. The flag is applied to
 * the bound view's activated state, so the item layout can style on it. The flag survives
 * parceling because it is written as an int after the superclass fields and read back in the same
 * order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes

import bp.ItemLayouts

import kotlin.jvm.JvmField

import ly.img.android.pesdk.backend.decoder.ImageSource

open class ActivatableImageItem : DrawableItem {
  private var activated = false

  protected constructor(parcel: Parcel) : super(parcel) {
    // Reads after super(parcel), matching the order in writeToParcel. Any value other than 1
    // becomes false.
    activated = parcel.readInt() == 1
  }

  constructor(id: Int, name: Int, @DrawableRes drawable: Int,
              activated: Boolean = false,
              @LayoutRes layout: Int = ItemLayouts.defaultLayout) : super(
    id, name, ImageSource.create(drawable), true, layout) {
    this.activated = activated
  }

  fun isActivated(): Boolean = activated

  fun setActivated(activated: Boolean) {
    this.activated = activated
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // Must stay the last write, so it lines up with the read order in the parcel constructor.
    dest.writeInt(if (activated) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ActivatableImageItem> = object : Parcelable.Creator<ActivatableImageItem> {
      override fun createFromParcel(source: Parcel): ActivatableImageItem {
        return ActivatableImageItem(source)
      }

      override fun newArray(size: Int): Array<out ActivatableImageItem?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun onBind(item: View) {
    super.onBind(item)
    // Pushes the flag onto the view each time it is bound, so recycled views do not keep a
    // previous item's state.
    item.isActivated = activated
  }
}
