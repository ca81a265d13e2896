/*
 * Defines a non-selectable panel item with a fixed id, name and icon, drawn with the action-item
 * layout. Its Parcel round trip relies wholly on PanelItem, because neither the parcel constructor
 * nor writeToParcel adds any field of its own.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import uiresources.ItemIcons
import ly.img.android.pesdk.backend.decoder.ImageSource
import videoresources.ItemNames
import videoresources.Layouts

/**
 * Is the item for adding a video clip on a video
 */
open class AddVideoClipItem: PanelItem {

  /**
   * @suppress
   */
  protected constructor(parcel: Parcel) : super(parcel)

  /**
   * @suppress
   */
  constructor(): super("imgly_add_video_clip", ItemNames.ADD_VIDEO_CLIP, ImageSource.create(ItemIcons.ADD_VIDEO_CLIP)) {

  }

  /**
   * Only the id is compared, so any two items built with the no-argument constructor are equal, as
   * both get the same fixed id.
   */
  override fun equals(other: Any?): Boolean {
    return other is AddVideoClipItem && id == other.id
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
  }

  /**
   * No special objects such as file descriptors are declared in the parcelled contents.
   */
  override fun describeContents(): Int = 0

  /**
   * @suppress
   */
  override fun getLayout(): Int = Layouts.ACTION_ITEM

  /**
   * This is constant, so the item is never selectable, whatever its state.
   */
  override val isSelectable: Boolean
    get() = false

  companion object {
    /**
     * @suppress
     */
    @Suppress("unused")
    @JvmField
    val CREATOR: Parcelable.Creator<AddVideoClipItem> = object : Parcelable.Creator<AddVideoClipItem> {
      /**
       * @suppress
       */
      override fun createFromParcel(source: Parcel): AddVideoClipItem = AddVideoClipItem(source)

      /**
       * @suppress
       */
      override fun newArray(size: Int): Array<AddVideoClipItem?> = arrayOfNulls(size)
    }
  }

}
