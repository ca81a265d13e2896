package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.annotation.Keep
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

/**
 * The text tool: adds a text layer with the font, alignment and colours of [UiStateText], or edits
 * the selected one; the typed text becomes the layer's text. Cancel takes a new layer away again.
 */
open class TextToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {

    private val layerList: LayerListSettings = stateHandler[LayerListSettings::class]
    private val config: UiConfigText = stateHandler[UiConfigText::class]
    private val uiState: UiStateText = stateHandler[UiStateText::class]
    private var layer: TextLayerSettings? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun feature(): Feature = Feature.TEXT

    override fun preAttach(context: Context, panelView: View) {
        super.preAttach(context, panelView)
        layer = layerList.selectedLayer as? TextLayerSettings ?: TextLayerSettings(TextStickerConfig(
            "",
            uiState.align,
            // Without fonts in the config the layer takes the system font.
            if (config.fontList.isEmpty()) null else stateHandler[AssetConfig::class].getAssetById(FontConfig::class.java, uiState.fontId),
            uiState.fillColor,
            uiState.backgroundColor
        )).also {
            // Not selected while the tool is open: the selection would open the layer's own tool,
            // and cancel must be able to take the new layer away again.
            layerList.addLayer(it)
        }
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<EditText>(R.id.imgly_panel_text_input).apply {
            setText(layer?.stickerConfig?.text)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    layer?.apply {
                        stickerConfig.text = s.toString()
                        notifyConfigChanged()
                    }
                }
            })
        }
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_text"

        /** The tool of a selected text layer (its layer tool id): [TextOptionsToolPanel]. */
        const val OPTIONS_TOOL_ID = "imgly_tool_text_options"
    }
}
