package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R

/**
 * The entry of the sticker categories that adds a sticker of the user's own pictures.
 */
class PersonalStickerItem : PanelItem {

  constructor() : super("imgly_sticker_personal", R.string.imgly_sticker_personal, null)

  private constructor(parcel: Parcel) : super(parcel)

  override val isSelectable: Boolean
    get() = false

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PersonalStickerItem> = object : Parcelable.Creator<PersonalStickerItem> {
      override fun createFromParcel(source: Parcel) = PersonalStickerItem(source)
      override fun newArray(size: Int) = arrayOfNulls<PersonalStickerItem>(size)
    }
  }
}
