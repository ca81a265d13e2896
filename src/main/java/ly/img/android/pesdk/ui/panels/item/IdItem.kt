package ly.img.android.pesdk.ui.panels.item

/**
 * An entry that a [datasource.DataSourceIdItemList] finds by its [id].
 */
interface IdItem {
  val id: String
}
