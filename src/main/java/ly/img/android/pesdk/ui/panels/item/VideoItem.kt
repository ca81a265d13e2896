package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import videoresources.Layouts

/**
 * The item for a video
 *
 * @property video
 * @param id          The key(or id) this item holds, a random one is used when null
 * @param videoSource The video of the item
 * @param source      An optional ImageSource to override the ImageSource of the Video
 */
open class VideoItem : PanelItem {
  private val video: VideoSource

  /**
   * @suppress
   */
  constructor(id: String?, videoSource: VideoSource, source: ImageSource?) :
      super(id ?: UUID.randomUUID().toString(), null, source ?: ImageSource.create(videoSource)) {

    this.video = videoSource
  }

  /**
   * @suppress
   */
  protected constructor(parcel: Parcel) : super(parcel) {
    // Read after the superclass fields, in the same order writeToParcel uses. A missing video
    // throws here.
    video = parcel.readParcelable<VideoSource>(VideoSource::class.java.getClassLoader())!!
  }

  /**
   * Returns the [video] of the item
   *
   * @return [video]
   */
  fun getVideo() = video

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(video, flags)
  }

  override fun describeContents(): Int = 0

  override fun getLayout(): Int = Layouts.VIDEO_ITEM

  /**
   * Returns true, because [VideoItem] are selectable
   */
  override val isSelectable: Boolean
    get() = true

  /**
   * Defines a custom used to Parcelize the [VideoItem]
   *
   * @suppress
   */
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<VideoItem> = object : Parcelable.Creator<VideoItem> {
      /**
       * @suppress
       */
      override fun createFromParcel(source: Parcel): VideoItem = VideoItem(source)

      /**
       * @suppress
       */
      override fun newArray(size: Int): Array<VideoItem?> = arrayOfNulls(size)
    }
  }
}
