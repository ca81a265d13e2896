package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A text design of the text design tool; its [id] is the id of the design.
 */
open class DesignItem : PanelItem {

  constructor(id: String, @StringRes nameRes: Int, thumbnailSource: ImageSource?) : super(id, nameRes, thumbnailSource)

  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DesignItem> = object : Parcelable.Creator<DesignItem> {
      override fun createFromParcel(source: Parcel) = DesignItem(source)
      override fun newArray(size: Int) = arrayOfNulls<DesignItem>(size)
    }
  }
}
