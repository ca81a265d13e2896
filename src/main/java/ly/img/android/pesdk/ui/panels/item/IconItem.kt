/*
 * Option item that differs from OptionItem only in using the icon layout, with parceling handled
 * entirely by the superclass.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.LayoutRes

import bp.ItemLayouts

import kotlin.jvm.JvmField

import ly.img.android.pesdk.backend.decoder.ImageSource

open class IconItem : OptionItem {
  /**
   * Adds no fields, so the parcel holds only what OptionItem writes.
   */
  protected constructor(parcel: Parcel) : super(parcel)

  constructor(id: Int, name: Int, icon: ImageSource) : super(id, name, icon)

  @LayoutRes
  override fun getLayout(): Int {
    return ItemLayouts.icon
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<IconItem> = object : Parcelable.Creator<IconItem> {
      override fun createFromParcel(source: Parcel): IconItem {
        return IconItem(source)
      }

      override fun newArray(size: Int): Array<out IconItem?> {
        return arrayOfNulls(size)
      }
    }
  }
}
