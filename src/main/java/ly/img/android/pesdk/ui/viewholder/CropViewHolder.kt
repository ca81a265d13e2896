/*
 * Binds one crop-aspect asset item into a list row and turns row clicks into selection and
 * item-click events. An item with a static thumbnail shows it in the icon view; otherwise the row
 * draws its aspect ratio in the aspect view. For items without a static thumbnail, createAsyncData
 * builds a bitmap and the two-argument bindData puts a bitmap into the icon view. The selected
 * state lives only on contentHolder, which onClick reads to decide whether to toggle a selectable
 * item.
 */
package ly.img.android.pesdk.ui.viewholder

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.panels.item.AssetItemData
import ly.img.android.pesdk.ui.panels.item.SelectableItemData
import ly.img.android.pesdk.ui.view.CropAspectView
import ly.img.android.pesdk.ui.widgets.ImageSourceView

import ly.img.android.pesdk.utils.MathUtils

import transform.CropResourceIds

@Keep
open class CropViewHolder @Keep constructor(v: View) : AssetListAdapter.AdapterViewHolder<AssetItemData, Bitmap>(v),
    View.OnClickListener {

  /**
   * contentHolder must exist in the layout and carries the click listener; the label, icon and
   * aspect views are nullable and are skipped when absent.
   */
  val contentHolder: View = v.findViewById<View>(CropResourceIds.contentHolder).apply {
    setOnClickListener(this@CropViewHolder)
  }
  private val textView: TextView? = v.findViewById(CropResourceIds.label)
  private val iconView: ImageSourceView? = v.findViewById(CropResourceIds.icon)
  private val aspectImage: CropAspectView? = v.findViewById(CropResourceIds.aspectImage)

  private val assetConfig = stateHandler.getSettings(AssetConfig::class.java)
  private val cropAspectAssets = assetConfig.getAssetMap(CropAspect::class.java)
  private var currentItemData: AssetItemData? = null

  override fun createAsyncData(item: AssetItemData): Bitmap? {
    // The size scales with screen density, so at uiDensity 2.0 the requested thumbnail is 128 px;
    // items with a static thumbnail get null.
    return if (!item.hasStaticThumbnail()) item.getThumbnailBitmap(MathUtils.roundToInt(64 * uiDensity)) else null
  }

  override fun bindData(rawItem: AssetItemData) {
    currentItemData = rawItem
    // A selectable item shows the item it currently points to
    val base = (rawItem as? SelectableItemData)?.getCurrentItem() ?: rawItem

    textView?.text = base.getName(cropAspectAssets)
    // INVISIBLE rather than GONE hides the unused view while keeping its layout space, so rows
    // stay the same size.
    if (base.hasStaticThumbnail()) {
      iconView?.apply {
        visibility = View.VISIBLE
        setImageSource(base.thumbnailSource)
      }
      aspectImage?.apply {
        visibility = View.INVISIBLE
      }
    } else {
      iconView?.apply {
        visibility = View.INVISIBLE
      }
      aspectImage?.apply {
        // When the asset map yields no data for the item, the default aspect is drawn instead.
        val aspect = base.getData(cropAspectAssets) ?: CropAspect.DEFAULT

        // A full aspect draws no preview, while any other aspect passes its ratio to the view as a
        // float.
        if (aspect.isFull()) {
          visibility = View.INVISIBLE
        } else {
          this.aspect = (aspect.aspect()).toFloat()
          visibility = View.VISIBLE
        }
      }
    }
  }

  override fun bindData(item: AssetItemData, bitmap: Bitmap) {
    iconView?.setImageBitmap(bitmap)
  }

  override fun onClick(v: View) {
    // Clicking the already selected item toggles it
    if (contentHolder.isSelected) {
      (currentItemData as? SelectableItemData)?.apply {
        toggle()
        dispatchInvalidate()
      }
    }
    dispatchSelection()
    dispatchOnItemClick()
  }

  override fun setSelectedState(selected: Boolean) {
    contentHolder.isSelected = selected
  }
}
