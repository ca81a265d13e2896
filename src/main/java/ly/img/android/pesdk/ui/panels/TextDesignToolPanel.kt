package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextLayout
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.DesignItem
import ly.img.android.pesdk.ui.panels.item.OptionItem

/**
 * The text design tool: adds a text design layer (or edits the selected one) with the typed text,
 * the layout picked from [UiConfigTextDesign.textDesignList] and the colour of [UiStateTextDesign];
 * the colour option opens the text design colour tool.
 */
open class TextDesignToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener {

    private val layerList: LayerListSettings = stateHandler[LayerListSettings::class]
    private val config: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class]
    private val uiState: UiStateTextDesign = stateHandler[UiStateTextDesign::class]
    private val designs = stateHandler[AssetConfig::class].getAssetMap(TextLayout::class.java)
    private var layer: TextDesignLayerSettings? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_design

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun feature(): Feature = Feature.TEXT_DESIGN

    override fun preAttach(context: Context, panelView: View) {
        super.preAttach(context, panelView)
        layer = layerList.selectedLayer as? TextDesignLayerSettings
            ?: (designs.findById(uiState.text) as? TextLayout)?.let { design ->
                TextDesignLayerSettings(design).also {
                    it.color = uiState.variant
                    layerList.addLayerAndFocus(it)
                }
            }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<EditText>(R.id.imgly_panel_text_input).apply {
            setText(layer?.text)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    layer?.text = s.toString()
                }
            })
        }
        panelView.findViewById<RecyclerView>(R.id.imgly_panel_list).bind(context, config.textDesignList) {
            it.setSelectedIndex(config.textDesignList.indexOfId(layer?.stickerConfigNonNull?.id ?: uiState.text))
        }
        panelView.findViewById<RecyclerView>(R.id.imgly_panel_option_list).bind(context, config.optionList) {}
    }

    private fun RecyclerView.bind(context: Context, data: List<*>, select: (AssetListAdapter) -> Unit) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = AssetListAdapter().also {
            it.setData(data)
            select(it)
            it.setListener(this@TextDesignToolPanel)
        }
    }

    override fun onItemClick(item: AdapterEvent?) {
        when (item) {
            is DesignItem -> {
                val design = item.getData<TextLayout>(designs) ?: return
                uiState.text = item.id
                layer?.setStickerConfig(design)
                saveLocalState()
            }
            is OptionItem -> if (item.type == COLOR_OPTION) {
                stateHandler[UiStateMenu::class].pushToolById(TextDesignColorToolPanel.TOOL_ID)
            }
        }
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_text_design"

        /** The tool of a selected text design layer (its layer tool id): this panel, editing that layer. */
        const val OPTIONS_TOOL_ID = "imgly_tool_text_design_options"

        /** Type of the colour entry of [UiConfigTextDesign.optionList]. */
        private const val COLOR_OPTION = 6
    }
}
