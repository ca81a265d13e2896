/*
 * An option whose thumbnail is built from a drawable resource and which uses the icon layout. It
 * adds no fields, so it parcels exactly like OptionItem and keeps that class's type-based id and
 * equality.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import bp.ItemLayouts
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An option shown by its icon alone.
 */
open class IconOptionItem : OptionItem {

  constructor(type: Int, @StringRes nameRes: Int, @DrawableRes icon: Int) : super(type, nameRes, ImageSource.create(icon))

  protected constructor(parcel: Parcel) : super(parcel)

  override fun getLayout() = ItemLayouts.icon

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<IconOptionItem> = object : Parcelable.Creator<IconOptionItem> {
      override fun createFromParcel(source: Parcel) = IconOptionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<IconOptionItem>(size)
    }
  }
}
