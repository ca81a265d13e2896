/*
 * Shows a horizontal list of font previews, marks the selected text layer's font and, on a tap,
 * resolves the entry to a FontConfig through the font asset map. The layer is taken in preAttach,
 * before onAttached builds the list, so the preselection can read its font. A chosen font is
 * stored in UiStateText by id and, when a text layer is held, written into its sticker config,
 * followed by notifyConfigChanged. The panel's history tracks LayerListSettings.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.R
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.FontPreviewItem

/**
 * The text options' font tool: the fonts of [UiConfigText.fontPreviewList]; the chosen one's font
 * asset becomes the font of the selected text, and of the next text.
 */
open class TextFontToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener {

    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val config: UiConfigText = stateHandler[UiConfigText::class]
    private val uiState: UiStateText = stateHandler[UiStateText::class]
    /**
     * Lookup from font ids to FontConfig assets, read when the panel is constructed; onItemClick
     * resolves list entries against it.
     */
    private val fonts = stateHandler[AssetConfig::class].getAssetMap(FontConfig::class.java)
    /**
     * Null when the selection is not a text layer; taps then only update UiStateText.
     */
    private var layer: TextLayerSettings? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_font

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun getHistoryLevel(): Int = -2

    override fun preAttach(context: Context, panelView: View) {
        super.preAttach(context, panelView)
        // as? yields null for a missing or non-text selection instead of throwing.
        layer = layerListSettings.selectedLayer as? TextLayerSettings
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<RecyclerView>(R.id.imgly_font_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = AssetListAdapter().also {
                it.setData(config.fontPreviewList)
                // The ?. chain hands indexOfId a null id when there is no text layer, sticker
                // config or font; the preselected index then depends on how indexOfId treats that
                // id.
                it.setSelectedIndex(config.fontPreviewList.indexOfId(layer?.stickerConfig?.font?.id))
                it.setListener(this@TextFontToolPanel)
            }
        }
    }

    override fun onItemClick(item: AdapterEvent?) {
        // Returns on an event that is not a FontPreviewItem or whose data is not in the font map,
        // so neither the UI state nor the layer changes.
        val font = (item as? FontPreviewItem)?.getData<FontConfig>(fonts) ?: return
        // Done even without a held layer; TextToolPanel reads uiState.fontId when it creates a new
        // text layer.
        uiState.setFontId(item.id)
        layer?.apply {
            stickerConfig.font = font
            // Runs after the font is assigned, so the change it announces already carries the new
            // font.
            notifyConfigChanged()
        }
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_text_font"
    }
}
