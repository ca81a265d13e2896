/*
 * A text-tool option whose label and icon are picked from its type alone, restorable from a Parcel
 * through CREATOR.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An action of the text tool, told apart by its type: 2 font, 13 duration.
 */
open class ActionItem : OptionItem {

  /**
   * Only type 2 gets the font label and icon. Any other type, such as 13 or an unlisted 7, gets
   * the duration label with the trim icon.
   */
  constructor(type: Int) : super(
    type,
    if (type == 2) R.string.imgly_text_option_font else R.string.imgly_text_option_duration,
    ImageSource.create(if (type == 2) R.drawable.imgly_icon_text_font else R.drawable.imgly_icon_tool_trim)
  )

  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * CREATOR rebuilds an ActionItem from a Parcel through the protected constructor.
   */
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ActionItem> = object : Parcelable.Creator<ActionItem> {
      override fun createFromParcel(source: Parcel) = ActionItem(source)
      override fun newArray(size: Int) = arrayOfNulls<ActionItem>(size)
    }
  }
}
