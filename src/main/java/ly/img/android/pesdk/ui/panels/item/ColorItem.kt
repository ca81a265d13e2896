/*
 * A colour-list entry whose id comes from its ColorConfig's colour int. On bind, it paints the
 * image view's background with that colour. The colour is parcelled after the PanelItem data with
 * writeParcelable, so a null colour round-trips as well.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.StringRes
import ly.img.android.R
import ly.img.android.pesdk.backend.model.config.ColorConfig

/**
 * An entry of a colour list, shown as a swatch of its [color].
 */
open class ColorItem : PanelItem {

  /**
   * Null only for a header entry; it then also drives the header id.
   */
  val color: ColorConfig?

  constructor(@StringRes nameRes: Int, color: ColorConfig?) : super(idOf(color), nameRes, null) {
    this.color = color
  }

  constructor(name: String?, color: ColorConfig?) : super(idOf(color), name, null) {
    this.color = color
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    // Uses ColorConfig's class loader so the parcelled object can be rebuilt.
    color = parcel.readParcelable(ColorConfig::class.java.classLoader)
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(color, flags)
  }

  override fun getLayout() = R.layout.imgly_list_item_color

  override fun onBind(item: View) {
    super.onBind(item)
    // With a null colour, or no view with id image, nothing is painted.
    color?.let { item.findViewById<View>(R.id.image)?.setBackgroundColor(it.color) }
  }

  companion object {
    /**
     * %08X prints the colour int as eight upper-case hex digits. A negative int prints in two's
     * complement, so 0xFFFF0000 gives imgly_color_FFFF0000. Entries with equal colours share an
     * id.
     */
    private fun idOf(color: ColorConfig?) = if (color == null) "imgly_color_header" else "imgly_color_%08X".format(color.color)

    @JvmField
    val CREATOR: Parcelable.Creator<ColorItem> = object : Parcelable.Creator<ColorItem> {
      override fun createFromParcel(source: Parcel) = ColorItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ColorItem>(size)
    }
  }
}
