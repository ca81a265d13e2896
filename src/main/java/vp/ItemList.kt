package vp

import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * The entries of [items] that its [Filter] accepts, in their order; an adapter showing this list
 * follows each new filtering.
 */
class ItemList : DataSourceArrayList<OptionItem>() {

  fun interface Filter {
    fun accept(item: Any): Boolean
  }

  private var filter: Filter? = null

  /** All entries, before filtering; setting them filters them with the current filter. */
  var items: List<OptionItem> = emptyList()
    set(value) {
      field = value
      notifyChanged()
    }

  fun setFilter(filter: Filter?) {
    this.filter = filter
    notifyChanged()
  }

  /** Filters [items] again, for a filter whose answers changed. */
  fun notifyChanged() {
    val filter = filter
    setItems(if (filter == null) items else items.filter { filter.accept(it) })
  }
}
