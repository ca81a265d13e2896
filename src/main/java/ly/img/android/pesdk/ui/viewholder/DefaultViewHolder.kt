/*
 * Binds an entry's name and thumbnail to views looked up once in the constructor. Each click on
 * the content view goes to the adapter as a selection and then as an item click.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import ly.img.android.R
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.panels.item.StickerItem
import ly.img.android.pesdk.ui.widgets.ImageSourceView

/**
 * Shows an entry's name and thumbnail; a click selects the entry and tells the listener.
 */
@Keep
open class DefaultViewHolder @Keep constructor(v: View) : AssetListAdapter.AdapterViewHolder<StickerItem?, Unit>(v), View.OnClickListener {

  /**
   * Falls back to the whole item view when the layout has no content holder; the label and image
   * may be missing and are then skipped.
   */
  private val contentHolder: View = v.findViewById<View>(R.id.contentHolder) ?: v
  private val label: TextView? = v.findViewById(R.id.label)
  private val image = v.findViewById<View>(R.id.image) as? ImageSourceView

  init {
    contentHolder.setOnClickListener(this)
  }

  override fun bindData(data: StickerItem?) {
    label?.text = data?.name
    image?.setImageSource(data?.thumbnailSource)
  }

  override fun onClick(v: View) {
    dispatchSelection()
    dispatchOnItemClick()
  }

  override fun setSelectedState(selected: Boolean) {
    contentHolder.isSelected = selected
  }
}
