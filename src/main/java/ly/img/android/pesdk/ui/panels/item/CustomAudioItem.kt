/*
 * An audio-library entry that stores the PlaybackFragment subclass to open for its tracks. The
 * class object is parcelled with writeSerializable after the PanelItem data and read back in the
 * same order.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import playback.PlaybackFragment
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * An entry of the audio library whose tracks a fragment of [fragmentClass] offers.
 */
open class CustomAudioItem : PanelItem {

  /**
   * A class object rather than an instance, so the fragment is made wherever it is needed.
   */
  val fragmentClass: Class<out PlaybackFragment>

  constructor(id: String, name: String?, thumbnailSource: ImageSource?, fragmentClass: Class<out PlaybackFragment>) : super(id, name, thumbnailSource) {
    this.fragmentClass = fragmentClass
  }

  @Suppress("UNCHECKED_CAST")
  protected constructor(parcel: Parcel) : super(parcel) {
    // Unchecked cast; whatever Serializable was written at this position comes back here.
    fragmentClass = parcel.readSerializable() as Class<out PlaybackFragment>
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    // A Class is Serializable, which lets the type itself go into the parcel.
    dest.writeSerializable(fragmentClass)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CustomAudioItem> = object : Parcelable.Creator<CustomAudioItem> {
      override fun createFromParcel(source: Parcel) = CustomAudioItem(source)
      override fun newArray(size: Int) = arrayOfNulls<CustomAudioItem>(size)
    }
  }
}
