/*
 * An overlay entry whose id is given directly rather than derived, named either by text or by a
 * string resource that StickerItem looks up when the name is read. It adds no fields and parcels
 * as PanelItem does.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An overlay of the overlay tool; its [id] is the id of its overlay asset.
 */
open class OverlayItem : PanelItem {

  constructor(id: String, name: String?, thumbnailSource: ImageSource?) : super(id, name, thumbnailSource)

  constructor(id: String, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OverlayItem> = object : Parcelable.Creator<OverlayItem> {
      override fun createFromParcel(source: Parcel) = OverlayItem(source)
      override fun newArray(size: Int) = arrayOfNulls<OverlayItem>(size)
    }
  }
}
