/*
 * Binds one filter asset item into a list row: its name, a preview rendered with the looked-up
 * filter, and an intensity value. showValue is set in bindData and read in setSelectedState, so
 * the value label matches the item only after bindData has run. onValueChanged writes the current
 * intensity as a percentage into the value label, and clicks only dispatch selection and the item
 * click.
 */
package ly.img.android.pesdk.ui.viewholder

import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import ip.FilterResourceIds
import ip.FilterStrings

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.panels.FilterPreviewView
import ly.img.android.pesdk.ui.panels.item.FilterItemData

import filter.FilterAsset

@Keep
open class ImageFilterViewHolder @Keep
constructor(v: View) : AssetListAdapter.AdapterViewHolder<FilterItemData, Unit>(v), View.OnClickListener {

  protected val contentHolder: View = v.findViewById(FilterResourceIds.contentHolder)
  protected val labelTextView: TextView? = v.findViewById(FilterResourceIds.label)
  protected val valueTextView: TextView? = v.findViewById(FilterResourceIds.value)
  protected val filterPreviewView: FilterPreviewView? = v.findViewById(FilterResourceIds.filterPreview)

  private val assetConfig = stateHandler.getSettings(AssetConfig::class.java)
  private var showValue = false

  init {
    contentHolder.setOnClickListener(this)
  }

  override fun bindData(data: FilterItemData) {
    labelTextView?.text = data.name
    (data.getData(assetConfig.getAssetMap(FilterAsset::class.java)) as FilterAsset?)?.also { filter ->
      filterPreviewView?.apply {
        setFilter(filter)
        updatePreview()
      }
    }
    // The value label applies only to value filters; a missing asset gives false.
    showValue = data.getData<FilterAsset>(assetConfig.getAssetMap(FilterAsset::class.java)) is FilterAsset.FilterValueAsset
  }

  override fun onClick(v: View) {
    dispatchSelection()
    dispatchOnItemClick()
  }

  fun onValueChanged(filterSettings: FilterSettings) {
    valueTextView?.apply {
      // filterIntensity is scaled to a whole percentage, so 0.75 becomes 75 before it is
      // formatted.
      text = AppContext.getContext().resources.getString(
          FilterStrings.intensityFormat,
          Math.round(filterSettings.filterIntensity * 100))
    }
  }

  override fun setSelectedState(selected: Boolean) {
    // The intensity label shows only on a selected row whose filter is a value filter.
    valueTextView?.visibility = if (selected && showValue) View.VISIBLE else View.INVISIBLE
    contentHolder.isSelected = selected
  }
}
