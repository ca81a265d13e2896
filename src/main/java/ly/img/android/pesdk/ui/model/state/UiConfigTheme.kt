/*
 * Stores a single theme integer, defaulting to 0, that is neither reverted (RevertStrategy.NONE)
 * nor saved, and can be rebuilt from a Parcel through CREATOR.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

class UiConfigTheme : ImglySettings {
  var theme: Int by defaultProperty(0, RevertStrategy.NONE, canBeSaved = false)

  constructor() : super()
  /**
   * Protected, so outside code creates instances from a Parcel only through CREATOR.
   */
  protected constructor(parcel: Parcel) : super(parcel)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigTheme> = object : Parcelable.Creator<UiConfigTheme> {
      override fun createFromParcel(source: Parcel): UiConfigTheme {
        return UiConfigTheme(source)
      }

      override fun newArray(size: Int): Array<UiConfigTheme?> {
        return arrayOfNulls(size)
      }
    }
  }
}
