/*
 * Option item backed by the slider layout that carries a float range, which defaults to -1 to 1.
 * The range is written after the superclass fields, min first, and the parcel constructor reads it
 * back in that order. The item always reports itself as selectable.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.LayoutRes

import bp.ItemLayouts

import kotlin.jvm.JvmField

import ly.img.android.pesdk.backend.decoder.ImageSource

open class SliderItem : OptionItem {
  @LayoutRes
  override fun getLayout(): Int = ItemLayouts.slider

  override val isSelectable: Boolean get() {
    return true
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    rangeMin = parcel.readFloat()
    rangeMax = parcel.readFloat()
  }

  /**
   * JvmOverloads lets Java callers omit one or both range bounds and still get the defaults.
   * Nothing here checks that rangeMin is below rangeMax.
   */
  @JvmOverloads constructor(id: Int, name: Int, iconSource: ImageSource?, rangeMin: Float = -1f, rangeMax: Float = 1f) : super(
    id, name, iconSource) {
    this.rangeMin = rangeMin
    this.rangeMax = rangeMax
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    super.writeToParcel(parcel, i)
    // The order must match the parcel constructor: rangeMin first, then rangeMax.
    parcel.writeFloat(rangeMin)
    parcel.writeFloat(rangeMax)
  }

  val rangeMin: Float
  val rangeMax: Float

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SliderItem> = object : Parcelable.Creator<SliderItem> {
      override fun createFromParcel(parcel: Parcel): SliderItem {
        return SliderItem(parcel)
      }

      override fun newArray(size: Int): Array<SliderItem?> {
        return arrayOfNulls(size)
      }
    }
  }
}
