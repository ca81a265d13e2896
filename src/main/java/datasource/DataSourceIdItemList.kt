package datasource

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.utils.DataSourceArrayList

/**
 * A [DataSourceArrayList] of entries with ids, found by their id.
 */
@Suppress("UNCHECKED_CAST")
open class DataSourceIdItemList<T : IdItem?> : DataSourceArrayList<T>() {

  /** The first entry with the [id], null if none has it. */
  fun <R> findById(id: String?): R? = firstOrNull { it?.id == id } as R?

  /** The index of the first entry with the [id], -1 if none has it. */
  fun indexOfId(id: String?): Int = indexOfFirst { it?.id == id }

  fun addItem(item: T) {
    add(item)
  }

  fun insertItem(index: Int, item: T) {
    add(index, item)
  }

  fun replaceItem(index: Int, item: T) {
    set(index, item)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.ClassLoaderCreator<DataSourceIdItemList<*>> {
      override fun createFromParcel(source: Parcel) = createFromParcel(source, DataSourceIdItemList::class.java.classLoader)

      override fun createFromParcel(source: Parcel, loader: ClassLoader?): DataSourceIdItemList<*> {
        source.readInt()
        return DataSourceIdItemList<IdItem?>().also { source.readList(it as MutableList<Any?>, loader) }
      }

      override fun newArray(size: Int) = arrayOfNulls<DataSourceIdItemList<*>>(size)
    }

    /** Reads a list written with [Parcel.writeList]. */
    @JvmStatic
    fun <T : IdItem?> createFromParcel(parcel: Parcel, loader: ClassLoader?): DataSourceIdItemList<T> =
      DataSourceIdItemList<T>().also { parcel.readList(it as MutableList<Any?>, loader) }
  }
}
