/*
 * Builds a horizontal aspect list preselected from the current crop aspect and wires three buttons
 * to rotate, flip and reset. Every action writes into TransformSettings and then calls
 * saveLocalState, so each tap becomes one step of a history that only tracks TransformSettings.
 * Aspect taps resolve the list entry to a CropAspect through the asset map read at construction.
 * When the entry has no matching asset, CropAspect.DEFAULT is used.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import geometry.CropTransform
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SelectableItemData

/**
 * The transform tool: the crop aspects of [UiConfigAspect.getAspects] (an aspect with an inverse
 * toggles to it when chosen again), turning by 90 degrees, flipping and resetting, all kept in
 * [TransformSettings].
 */
open class TransformToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener {

    private val transformSettings: TransformSettings = stateHandler[TransformSettings::class]
    private val config: UiConfigAspect = stateHandler[UiConfigAspect::class]
    /**
     * Map from aspect ids to CropAspect assets; onItemClick resolves list entries with it.
     */
    private val cropAspects = stateHandler[AssetConfig::class].getAssetMap(CropAspect::class.java)

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_transform

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(TransformSettings::class.java)

    override fun feature(): Feature = Feature.TRANSFORM

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<RecyclerView>(R.id.imgly_panel_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = AssetListAdapter().also {
                it.setData(config.aspects)
                // Preselects the entry whose id equals the stored crop aspect's id.
                it.setSelectedIndex(config.aspects.indexOfId(transformSettings.cropAspect.id))
                it.setListener(this@TransformToolPanel)
            }
        }
        panelView.findViewById<View>(R.id.imgly_transform_rotate).setOnClickListener { rotate() }
        panelView.findViewById<View>(R.id.imgly_transform_flip).setOnClickListener { flip() }
        panelView.findViewById<View>(R.id.imgly_transform_reset).setOnClickListener { reset() }
    }

    override fun onItemClick(item: AdapterEvent?) {
        // An aspect with an inverse stands for the one it currently shows.
        val entry = (item as? SelectableItemData)?.getCurrentItem() ?: item as? PanelItem ?: return
        // An entry without an asset in the map falls back to CropAspect.DEFAULT instead of leaving
        // the aspect unchanged.
        transformSettings.setCropAspect(entry.getData(cropAspects) ?: CropAspect.DEFAULT)
        saveLocalState()
    }

    /** Turns the image a quarter counter-clockwise; a fixed aspect is fitted to the turned image again. */
    private fun rotate() {
        // Subtracting 90 gives 0, -90, -180 and so on over repeated taps; the value is not wrapped
        // into 0 to 359 here.
        transformSettings.angle = transformSettings.angle - 90
        // Must follow the angle change, so the aspect is fitted against the new angle.
        transformSettings.setCropAspect(transformSettings.cropAspect)
        saveLocalState()
    }

    private fun flip() {
        // A toggle: two flips return to the unflipped state, each saved as its own history step.
        transformSettings.setCropFlipped(!transformSettings.isCropFlipped())
        saveLocalState()
    }

    /** Back to the upright, unflipped, uncropped image. */
    private fun reset() {
        // The source size is needed to give the full-image crop rectangle the right aspect ratio.
        val size = stateHandler[LoadState::class].getSourceSize()
        transformSettings.angle = 0
        // angle and the rotation degrees are separate values, and both are cleared.
        transformSettings.setRotationDegrees(0f)
        transformSettings.setCropFlipped(false)
        transformSettings.setCropAspect(CropAspect.FREE_CROP)
        // Unit rectangle over the whole image with the source ratio in float division, e.g.
        // 1920x1080 gives about 1.78; coerceAtLeast(1) turns a zero height into 1, so the ratio
        // becomes the width instead of a division by zero.
        transformSettings.setCropRect(CropTransform(0.0, 0.0, 1.0, 1.0, size.width / size.height.coerceAtLeast(1).toFloat()))
        saveLocalState()
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_transform"
    }
}
