/*
 * Lets the user pick a frame. onAttached fills a horizontal list from the frame config and marks
 * the frame in FrameSettings by its id. A click resolves the item through the frame asset map,
 * writes the frame and adds the frame settings to the layer list. It then saves one history step.
 * Both FrameSettings and LayerListSettings are listed as history settings because a single click
 * changes both.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.config.FrameConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.panels.item.PanelItem

/**
 * The frame tool: the frames of [UiConfigFrame.frameList]; the chosen one becomes the frame of
 * [FrameSettings], whose layer joins the layer list.
 */
open class FrameOptionToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener {

    private val frameSettings: FrameSettings = stateHandler[FrameSettings::class]
    private val layerList: LayerListSettings = stateHandler[LayerListSettings::class]
    private val config: UiConfigFrame = stateHandler[UiConfigFrame::class]
    /**
     * Lookup table that turns a clicked item into its FrameConfig.
     */
    private val frameAssets = stateHandler[AssetConfig::class].getAssetMap(FrameConfig::class.java)

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_frame

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(FrameSettings::class.java, LayerListSettings::class.java)

    override fun feature(): Feature = Feature.FRAME

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<RecyclerView>(R.id.imgly_panel_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = AssetListAdapter().also {
                it.setData(config.frameList)
                // indexOfId gives the position in frameList of the entry whose id matches the
                // frame held in the settings.
                it.setSelectedIndex(config.frameList.indexOfId(frameSettings.getFrameAsset().id))
                it.setListener(this@FrameOptionToolPanel)
            }
        }
    }

    override fun onItemClick(item: AdapterEvent?) {
        // Items that are not PanelItems, or whose data the asset map lacks, are ignored.
        val frame = (item as? PanelItem)?.getData<FrameConfig>(frameAssets) ?: return
        frameSettings.setFrameAsset(frame)
        // The frame is set before its settings are added to the layer list, so the layer joins
        // with the new frame.
        layerList.addLayer(frameSettings)
        // One history step covers both the new frame and the layer list change.
        saveLocalState()
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_frame"
    }
}
