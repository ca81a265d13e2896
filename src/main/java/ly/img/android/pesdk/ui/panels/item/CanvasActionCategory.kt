package ly.img.android.pesdk.ui.panels.item

import android.os.Parcel
import android.os.Parcelable
import bp.ItemLayouts
import ly.img.android.AppResources
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder
import kotlin.math.roundToInt

/**
 * A gap of [sizeInDp] in a quick option bar (none when built without a size: a placeholder that
 * keeps the positions of the other entries).
 */
open class CanvasActionCategory : PanelItem {

  private val sizeInDp: Int

  @JvmOverloads
  constructor(sizeInDp: Int = 0) : super("imgly_space", null, null) {
    this.sizeInDp = sizeInDp
  }

  protected constructor(parcel: Parcel) : super(parcel) {
    sizeInDp = parcel.readInt()
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    super.writeToParcel(dest, flags)
    dest.writeInt(sizeInDp)
  }

  override fun getLayout(): Int = ItemLayouts.spaceFill

  override val viewHolderClass: Class<out AssetListAdapter.AdapterViewHolder<*, *>>
    get() = SpaceFillViewHolder::class.java

  override val isSelectable: Boolean
    get() = false

  /** The width of the gap in pixels. */
  open fun calculateSize(): Int = (sizeInDp * AppResources.getAppResource().displayMetrics.density).roundToInt()

  /** Each gap is an entry of its own, whatever its size. */
  override fun equals(other: Any?) = this === other

  override fun hashCode() = System.identityHashCode(this)

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CanvasActionCategory> = object : Parcelable.Creator<CanvasActionCategory> {
      override fun createFromParcel(source: Parcel) = CanvasActionCategory(source)
      override fun newArray(size: Int) = arrayOfNulls<CanvasActionCategory>(size)
    }

    /**
     * Adds the groups' entries to [list] in their order, leaving out null entries, with a
     * [SpaceFillItem] between two groups: the free width of the bar is shared out between these, so
     * the first group sits at the start, the last at the end and the others between.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> addGroups(list: MutableList<T>, groups: List<List<T?>>) {
      groups.forEachIndexed { index, group ->
        if (index > 0) list.add(SpaceFillItem(1) as T)
        group.forEach { if (it != null) list.add(it) }
      }
    }
  }
}
