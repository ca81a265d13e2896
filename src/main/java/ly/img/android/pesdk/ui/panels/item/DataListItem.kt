/*
 * Panel item that holds an arbitrary list of data in a DataSourceArrayList and exposes it
 * read-only as dataList. The choice of constructor fixes the layout: the one with an image source
 * uses the data list layout, and the one without uses a default icon and the default data list
 * layout. Both the list and the layout are written after the superclass fields when parceling and
 * read back in that order. Equality needs the same id and an equal list.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.LayoutRes

import kotlin.jvm.JvmField

import registry.ConfigMap
import ep.ItemImages
import ep.ItemLayoutIds
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.utils.DataSourceArrayList

open class DataListItem : PanelItem {
  private val dataSourceList: DataSourceArrayList<Any?>
  private val layout: Int

  /**
   * Returns the same backing list, not a copy, typed as ArrayList<*>.
   */
  val dataList: ArrayList<*>
    get() = dataSourceList

  override fun <T : ConfigAsset> getData(configMap: ConfigMap): T? {
    return super.getData(configMap)
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    // Uses AudioClipItem's class loader to read the list. The !! throws if the parcel holds null
    // at this position.
    dataSourceList = parcel.readParcelable<Parcelable>(AudioClipItem::class.java.classLoader)!! as DataSourceArrayList<Any?>
    layout = parcel.readInt()
  }

  constructor(id: String, name: String, imageSource: ImageSource?, data: List<*>) : super(id, name, imageSource) {
    dataSourceList = DataSourceArrayList<Any?>()
    this.dataSourceList.setItems(data)
    layout = ItemLayoutIds.dataList
  }

  constructor(id: String, name: String, data: List<*>) : super(id, name, ImageSource
    .create(ItemImages.defaultIcon)) {
    dataSourceList = DataSourceArrayList<Any?>()
    this.dataSourceList.setItems(data)
    layout = ItemLayoutIds.dataListDefault
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(dataSourceList, flags)
    dest.writeInt(layout)
  }

  @LayoutRes
  override fun getLayout(): Int {
    return layout
  }

  override val isSelectable: Boolean get() {
    return true
  }

  override fun equals(other: Any?): Boolean {
    if (other is DataListItem) {
      // The hash ignores id, so items that share a list but differ in id collide in hashing but
      // are still unequal. Equal items always have equal hashes.
      return id == other.id && dataSourceList == other.dataSourceList
    }
    return false
  }

  override fun hashCode(): Int {
    return dataSourceList.hashCode()
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DataListItem> = object : Parcelable.Creator<DataListItem> {
      override fun createFromParcel(source: Parcel): DataListItem {
        return DataListItem(source)
      }

      override fun newArray(size: Int): Array<out DataListItem?> {
        return arrayOfNulls(size)
      }
    }
  }
}
