package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.utils.DataSourceArrayList
import registry.ConfigMap
import videoresources.Drawables
import videoresources.Layouts

/**
 * Is the item that contains other [PanelItem]s.<br>
 * A [ListItem] can have only one kind of PanelItem in its list.<br>
 *
 * @property items The items in the list
 * @param id     The key(or id) this item holds
 * @param name   The name of the item (eg. shown in the list)
 */
open class ListItem : PanelItem {
  private val items: DataSourceArrayList<PanelItem?>
  private val layout: Int

  /**
   * Data is copied into a fresh list. This constructor uses the LIST_ITEM layout, while the
   * three-argument one uses ACTION_ITEM and a default icon.
   */
  constructor(id: String, name: String, source: ImageSource?, data: List<*>) : super(id, name, source) {
    this.items = DataSourceArrayList()
    this.items.setItems(data)
    this.layout = Layouts.LIST_ITEM
  }

  /**
   * Returns all items in the list
   *
   * @return the items
   */
  fun getItems(): ArrayList<PanelItem?> = items

  override val isSelectable: Boolean
    get() = true

  /**
   * @suppress
   */
  protected constructor(parcel: Parcel) : super(parcel) {
    // Read order matches writeToParcel: superclass fields, then the list, then layout. A null list
    // throws here.
    items = parcel.readParcelable<DataSourceArrayList<PanelItem?>>(VideoItem::class.java.getClassLoader())!!
    this.layout = parcel.readInt()
  }

  /**
   * Creates a list with id, name and data.
   * The icon of the list will be set to the default drawable.
   *
   * @param id   the key/id which the list is bind to
   * @param name the name which the list have (shown in the list)
   * @param data the items contained in the list
   */
  constructor(id: String, name: String, data: List<*>) : super(id, name, ImageSource.create(Drawables.DEFAULT)) {
    this.items = DataSourceArrayList()
    this.items.setItems(data)
    this.layout = Layouts.ACTION_ITEM
  }

  override fun <T : ConfigAsset> getData(configMap: ConfigMap): T? {
    return super.getData(configMap)
  }

  override fun equals(other: Any?): Boolean {
    // Equal only when both id and list contents match.
    return if (other is ListItem) id == other.id && items == other.items else false
  }

  /**
   * The hash uses only the items. Equal objects have equal lists, so this stays consistent with
   * equals.
   */
  override fun hashCode(): Int {
    return items.hashCode()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(items, flags)
    dest.writeInt(layout)
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Defines a custom used to Parcelize the [ListItem]
   *
   * @suppress
   */
  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<ListItem> = object : Parcelable.Creator<ListItem> {
      /**
       * @suppress
       */
      override fun createFromParcel(source: Parcel): ListItem = ListItem(source)

      /**
       * @suppress
       */
      override fun newArray(size: Int): Array<ListItem?> = arrayOfNulls(size)
    }
  }

  override fun getLayout(): Int {
    return layout
  }
}
