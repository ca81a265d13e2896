/*
 * Sets an empty entry's width from its CanvasActionCategory at each bind and shows no selection.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory

/**
 * A gap as wide as its entry's calculated size.
 */
@Keep
class SpaceFillViewHolder @Keep constructor(v: View) : AssetListAdapter.AdapterViewHolder<CanvasActionCategory, Unit>(v) {

  override fun bindData(data: CanvasActionCategory) {
    // Assigning the params back makes the view request a new layout with the new width.
    itemView.layoutParams = itemView.layoutParams.apply { width = data.calculateSize() }
  }

  override fun setSelectedState(selected: Boolean) {}
}
