/*
 * Pairs two asset entries under the id, name and thumbnail of the first, while current picks which
 * one getCurrentItem returns. The pair and the index are parcelled after the superclass fields and
 * read back in that order, so a restored entry keeps the side it showed.
 */
package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable

/**
 * One entry for two assets that belong together (an aspect and its turned one); it shows one of
 * them, and [toggle] switches to the other.
 */
open class SelectableItemData : AssetItemData {

  private val items: Array<AssetItemData>
  private var current = 0

  constructor(first: AssetItemData, second: AssetItemData) : super(first.id, first.name, first.thumbnailSource) {
    items = arrayOf(first, second)
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    items = arrayOf(parcel.readParcelable(AssetItemData::class.java.classLoader)!!, parcel.readParcelable(AssetItemData::class.java.classLoader)!!)
    current = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeParcelable(items[0], flags)
    dest.writeParcelable(items[1], flags)
    dest.writeInt(current)
  }

  fun getCurrentItem(): AssetItemData = items[current]

  fun toggle() {
    // Flips 0 to 1 and 1 to 0; the id and name held by the superclass stay those of the first
    // asset.
    current = 1 - current
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<SelectableItemData> = object : Parcelable.Creator<SelectableItemData> {
      override fun createFromParcel(source: Parcel) = SelectableItemData(source)
      override fun newArray(size: Int) = arrayOfNulls<SelectableItemData>(size)
    }
  }
}
