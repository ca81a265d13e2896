/*
 * Non-selectable canvas action entry used as filler, bound through SpaceFillViewHolder and the
 * space fill layout. Its size is computed from a ratio set with setRatio, scaled by a factor given
 * at construction. reset returns it to factor 1 and an empty ratio. An item read from a parcel
 * starts with factor 1 and divisor 1, whatever its state was before. Equality is identity only, so
 * separate fillers with the same numbers never compare equal.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import bp.ItemLayouts

import kotlin.jvm.JvmField

import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder

class SpaceFillItem : CanvasActionCategory {
  protected constructor(parcel: Parcel) : super(parcel) {
    this.factor = 1
    this.divisor = 1
  }

  /**
   * Passes -1 to the superclass. The ratio stays 0/1 until setRatio is called, so calculateSize
   * returns 0 until then.
   */
  constructor(factor: Int) : super(-1) {
    this.factor = factor
  }

  override fun getLayout(): Int = ItemLayouts.spaceFill

  override val viewHolderClass: Class<out AssetListAdapter.AdapterViewHolder<*, *>> get() = SpaceFillViewHolder::class.java

  private var dividend: Int = 0
  private var divisor: Int = 1
  var factor: Int = 1
    private set

  // Scales the set ratio by this item's factor.
  override fun calculateSize(): Int {
    // Integer math multiplies before dividing. For example, setRatio(100, 3) with factor 2 gives
    // 200 / 3 = 66. A divisor of 0 makes this throw ArithmeticException.
    return (dividend * factor) / divisor
  }

  fun reset() {
    // Also sets factor back to 1, not just the ratio, so an item made with factor 3 loses that
    // scale after reset.
    factor = 1
    divisor = 1
    dividend = 0
  }

  fun setRatio(dividend: Int, divisor: Int) {
    this.dividend = dividend
    this.divisor = divisor
  }

  override fun hashCode(): Int {
    var result = super.hashCode()
    // The hash mixes in mutable fields, so calling setRatio or reset changes it while equals stays
    // identity-based.
    result = 31 * result + factor
    result = 31 * result + divisor
    result = 31 * result + dividend
    return result
  }

  override fun equals(other: Any?): Boolean = (this === other)

  override val isSelectable: Boolean get() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SpaceFillItem> = object : Parcelable.Creator<SpaceFillItem> {
      override fun createFromParcel(source: Parcel): SpaceFillItem {
        return SpaceFillItem(source)
      }

      override fun newArray(size: Int): Array<out SpaceFillItem?> {
        return arrayOfNulls(size)
      }
    }
  }
}
