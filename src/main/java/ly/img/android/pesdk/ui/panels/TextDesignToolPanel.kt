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
import ly.img.android.pesdk.backend.model.state.HistoryState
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
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

/**
 * The text design tool: adds a text design layer (or edits the selected one) with the typed text,
 * the layout picked from [UiConfigTextDesign.textDesignList] and the colour of [UiStateTextDesign].
 * [UiConfigTextDesign.optionList]: colour opens the text design colour tool, opacity a slider for the
 * layer's alpha, duration (video editor) the sprite duration tool. [UiConfigTextDesign.quickOptionList]:
 * add a text design, delete, invert, bring to front, undo, redo. Each change is a step of the panel's history.
 */
open class TextDesignToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener, SeekSlider.OnSeekBarChangeListener {

    private val layerList: LayerListSettings = stateHandler[LayerListSettings::class]
    private val config: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class]
    private val uiState: UiStateTextDesign = stateHandler[UiStateTextDesign::class]
    private val designs = stateHandler[AssetConfig::class].getAssetMap(TextLayout::class.java)
    private val menu: UiStateMenu
        get() = stateHandler[UiStateMenu::class]
    private var layer: TextDesignLayerSettings? = null
    private var quickListAdapter: AssetListAdapter? = null
    private var opacitySlider: SeekSlider? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_design

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun feature(): Feature = Feature.TEXT_DESIGN

    override fun preAttach(context: Context, panelView: View) {
        super.preAttach(context, panelView)
        layer = layerList.selectedLayer as? TextDesignLayerSettings
            ?: (designs.findById(uiState.layoutId) as? TextLayout)?.let { design ->
                TextDesignLayerSettings(design).also {
                    it.color = uiState.color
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
                    layer?.takeIf { it.text != s.toString() }?.let {
                        it.text = s.toString()
                        saveLocalState()
                    }
                }
            })
        }
        panelView.findViewById<RecyclerView>(R.id.imgly_panel_list).bind(context, config.textDesignList) {
            it.setSelectedIndex(config.textDesignList.indexOfId(layer?.stickerConfigNonNull?.id ?: uiState.layoutId))
        }
        panelView.findViewById<RecyclerView>(R.id.imgly_panel_option_list).bind(context, config.optionList) {}
        quickListAdapter = AssetListAdapter().also {
            it.setData(config.quickOptionList)
            it.setListener(this)
        }
        panelView.findViewById<HorizontalListView>(R.id.imgly_quick_option_list).adapter = quickListAdapter
        opacitySlider = panelView.findViewById<SeekSlider>(R.id.imgly_seek_slider).also {
            it.setRange(0f, 1f)
            it.setOnSeekBarChangeListener(this)
        }
    }

    /**
     * Takes the selected text design layer (another one when it is chosen while the panel is open)
     * and shows its text and layout.
     */
    override fun refresh() {
        val selected = layerList.selectedLayer as? TextDesignLayerSettings ?: return
        layer = selected
        val panelView = toolView ?: return
        panelView.findViewById<EditText>(R.id.imgly_panel_text_input).setText(selected.text)
        (panelView.findViewById<RecyclerView>(R.id.imgly_panel_list).adapter as AssetListAdapter)
            .setSelectedIndex(config.textDesignList.indexOfId(selected.stickerConfigNonNull.id))
        updateOpacitySlider()
    }

    /** Undo and redo are enabled while a step of the panel's history is there to go to. */
    open fun updateUndoRedoItems(historyState: HistoryState) {
        updateUndoRedoItems(config.quickOptionList, UNDO, REDO, historyState, quickListAdapter)
    }

    /** After an undo or redo step the slider shows the layer's opacity again. */
    open fun updateOpacitySlider() {
        layer?.let { opacitySlider?.setValue(it.alpha) }
    }

    /** After an undo or redo step the text input shows the layer's text again. */
    open fun updateTextInput() {
        layer?.let { toolView?.findViewById<EditText>(R.id.imgly_panel_text_input)?.setText(it.text) }
    }

    /**
     * Back on top, after a tool it opened, the layer as that tool left it is a step of the panel's
     * history.
     */
    open fun onMenuStateChanged(menuState: UiStateMenu) {
        if (menuState.currentPanel === this) {
            saveLocalState()
        }
    }

    override fun onSeekBarChanged(bar: SeekSlider, value: Float) {
        layer?.alpha = value
    }

    override fun onSeekBarReleased(bar: SeekSlider, value: Float) {
        saveLocalState()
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
                uiState.layoutId = item.id
                layer?.setStickerConfig(design)
                saveLocalState()
            }
            is OptionItem -> onOptionClicked(item, layer ?: return)
        }
    }

    private fun onOptionClicked(item: OptionItem, layer: TextDesignLayerSettings) {
        when (item.type) {
            COLOR_OPTION -> menu.pushToolById(TextDesignColorToolPanel.TOOL_ID)
            OPACITY -> opacitySlider?.apply {
                setValue(layer.alpha)
                visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            DURATION -> {
                saveLocalState()
                menu.pushToolById(SpriteDurationToolPanel.TOOL_ID)
            }
            ADD -> {
                // The deselection closes this panel (its menu event is already posted); the tool
                // opens after it, with no layer selected, so it adds a new text design.
                layerList.selectedLayer = null
                ThreadUtils.postToMainThread { menu.setToolById(TOOL_ID) }
            }
            DELETE -> {
                layerList.removeLayer(layer)
                saveLocalState()
            }
            INVERT -> {
                layer.isInverted = !layer.isInverted
                saveLocalState()
            }
            TO_FRONT -> {
                layerList.bringLayerToFront(layer)
                saveLocalState()
            }
            UNDO -> undoLocalState()
            REDO -> redoLocalState()
        }
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_text_design"

        /** The tool of a selected text design layer (its layer tool id): this panel, editing that layer. */
        const val OPTIONS_TOOL_ID = "imgly_tool_text_design_options"

        // optionList
        private const val COLOR_OPTION = 6
        private const val OPACITY = 7
        private const val DURATION = 8

        // quickOptionList
        private const val INVERT = 0
        private const val TO_FRONT = 1
        private const val DELETE = 2
        private const val UNDO = 3
        private const val REDO = 4
        private const val ADD = 5
    }
}
