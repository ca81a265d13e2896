/*
 * Shows one crop aspect entry in an asset list as a label over a CropMaskView. bindData sets the
 * label from the CropAspect asset map when the item is a CropAspectItem, and makes the mask
 * visible. createAsyncData loads a thumbnail bitmap sized at 64 density-scaled pixels. A click on
 * contentHolder dispatches a selection followed by an item click.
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
import ly.img.android.pesdk.ui.panels.item.CropAspectItem
import ly.img.android.pesdk.ui.view.CropMaskView
import ly.img.android.pesdk.utils.MathUtils
import transform.CropResourceIds

@Keep
open class CropMaskViewHolder @Keep constructor(v: View) : AssetListAdapter.AdapterViewHolder<AssetItemData, Bitmap>(v), View.OnClickListener {

    /**
     * contentHolder is non-null, so the layout must contain this view or construction fails.
     */
    val contentHolder: View = v.findViewById<View>(CropResourceIds.contentHolder).apply {
        setOnClickListener(this@CropMaskViewHolder)
    }

    private val textView: TextView? = v.findViewById(CropResourceIds.label)
    private val maskImage: CropMaskView? = v.findViewById(CropResourceIds.image)

    private val assetConfig: AssetConfig = stateHandler.getSettings(AssetConfig::class.java) as AssetConfig
    private val cropAspectAssets = assetConfig.getAssetMap(CropAspect::class.java)

    private var currentItemData: AssetItemData? = null

    override fun onClick(v: View) {
        dispatchSelection()
        dispatchOnItemClick()
    }

    override fun setSelectedState(isSelected: Boolean) {
        contentHolder.isSelected = isSelected
    }

    override fun bindData(item: AssetItemData) {
        currentItemData = item
        val aspectItem = item as? CropAspectItem

        // Items that are not a CropAspectItem get null text, which clears any label left from a
        // previous item.
        textView?.text = aspectItem?.run {
            getLabel(cropAspectAssets)
        }

        maskImage?.run { visibility = View.VISIBLE }
    }

    override fun createAsyncData(item: AssetItemData): Bitmap? {
        return item?.getThumbnailBitmap(MathUtils.roundToInt(64 * uiDensity))
    }


}
