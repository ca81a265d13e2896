/*
 * Holds the video library's clip lists as a saved setting that starts as an empty
 * DataSourceIdItemList and is filled through the videoClipLists getter. The library is reported as
 * enabled only when Feature.VIDEO_LIBRARY is supported, and the configuration is not exportable.
 */
package ly.img.android.pesdk.ui.model.state

import android.os.Parcel
import android.os.Parcelable
import datasource.DataSourceIdItemList
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.ui.panels.item.PanelItem

/**
 * With this configuration ([ImglySettings]) it is possible to set the setting of the
 * video library.
 * @see ImglySettings
 */
class UiConfigVideoLibrary @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

  /**
   * Private with no public setter, so callers change the content by editing the list that
   * videoClipLists returns.
   */
  private var videoClipListsValue: DataSourceIdItemList<PanelItem> by defaultProperty(
      DataSourceIdItemList<PanelItem>(), RevertStrategy.PRIMITIVE, canBeSaved = true)

  /**
   * The video clip lists of the library.
   */
  val videoClipLists: DataSourceIdItemList<PanelItem>
    get() = videoClipListsValue

  /**
   * final, so a subclass cannot enable the library when isFeatureSupported reports
   * Feature.VIDEO_LIBRARY as unsupported.
   */
  final override fun isFeatureEnabled(): Boolean {
    return isFeatureSupported(Feature.VIDEO_LIBRARY)
  }

  override fun isExportable(): Boolean {
    return false
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiConfigVideoLibrary> = object : Parcelable.Creator<UiConfigVideoLibrary> {
      override fun createFromParcel(source: Parcel): UiConfigVideoLibrary {
        return UiConfigVideoLibrary(source)
      }

      override fun newArray(size: Int): Array<UiConfigVideoLibrary?> {
        return arrayOfNulls(size)
      }
    }
  }
}
