/*
 * An option that paints a colour int on its image view, with a dirty flag and a view tag to decide
 * when to repaint. setColor alone changes only the stored value, and setDirtyFlag(true) makes the
 * next onBind paint it. The colour is parcelled after the OptionItem data; the flag is not, so a
 * restored item starts dirty.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.StringRes
import ly.img.android.R

/**
 * An option that shows a colour as a swatch; the swatch takes a new colour at the next bind after
 * the dirty flag is set.
 */
open class ColorOptionItem : OptionItem {

  /**
   * A packed colour int as used by setBackgroundColor.
   */
  private var color: Int
  /**
   * Starts true so the first bind always paints.
   */
  private var dirty = true

  constructor(type: Int, color: Int) : this(type, 0, color)

  constructor(type: Int, @StringRes nameRes: Int, color: Int) : super(type, nameRes, null) {
    this.color = color
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    color = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(color)
  }

  /**
   * Does not mark the item dirty; callers pair it with setDirtyFlag(true) to get the new colour
   * shown.
   */
  fun setColor(color: Int) {
    this.color = color
  }

  fun setDirtyFlag(dirty: Boolean) {
    this.dirty = dirty
  }

  override fun getLayout() = R.layout.imgly_list_item_color

  override val isSelectable: Boolean
    get() = false

  override fun onBind(item: View) {
    super.onBind(item)
    val swatch = item.findViewById<View>(R.id.image) ?: return
    // A recycled view whose tag points at another item is repainted even when this item is clean.
    if (dirty || swatch.getTag(R.id.image) != this) {
      swatch.setBackgroundColor(color)
      swatch.setTag(R.id.image, this)
      // Cleared only after painting, so a bind without an image view keeps the pending repaint.
      dirty = false
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ColorOptionItem> = object : Parcelable.Creator<ColorOptionItem> {
      override fun createFromParcel(source: Parcel) = ColorOptionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorOptionItem>(size)
    }
  }
}
