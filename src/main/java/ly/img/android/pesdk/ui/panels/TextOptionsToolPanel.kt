package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.annotation.Keep
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateText
import ly.img.android.pesdk.ui.panels.item.ColorToggleItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel

/**
 * The tool of a selected text layer: [UiConfigText.optionList] (font, text and background colour,
 * alignment, duration in the video editor) and [UiConfigText.quickOptionsList] (add a text, delete,
 * bring to front, undo, redo). Each change is a step of the panel's history; a double tap on the
 * text opens the text tool on it.
 */
open class TextOptionsToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener {

    private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
    private val config: UiConfigText = stateHandler[UiConfigText::class]
    private val uiState: UiStateText = stateHandler[UiStateText::class]
    private val menu: UiStateMenu
        get() = stateHandler[UiStateMenu::class]
    private var textLayerSettings: TextLayerSettings? = null
    private lateinit var listAdapter: AssetListAdapter
    private lateinit var quickListAdapter: AssetListAdapter

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_text_options

    /**
     * Only layer list changes are recorded in this panel's history.
     */
    override fun getHistorySettings(): Array<Class<*>> = arrayOf(LayerListSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        listAdapter = AssetListAdapter().also {
            it.setData(config.optionList)
            it.setListener(this)
        }
        panelView.findViewById<HorizontalListView>(R.id.imgly_option_list).adapter = listAdapter
        quickListAdapter = AssetListAdapter().also {
            it.setData(config.quickOptionsList)
            it.setListener(this)
        }
        panelView.findViewById<HorizontalListView>(R.id.imgly_quick_option_list).adapter = quickListAdapter
        refresh()
    }

    /** Takes the selected text layer (another one when it is chosen while the panel is open). */
    override fun refresh() {
        textLayerSettings = layerListSettings.selectedLayer as? TextLayerSettings
        updateItemColors()
    }

    /** The colour options show the layer's text and background colour. */
    open fun updateItemColors() {
        val textConfig = textLayerSettings?.stickerConfig ?: return
        for (item in config.optionList) {
            if (item is ColorToggleItem) {
                item.setColor(if (item.type == TEXT_COLOR) textConfig.color else textConfig.backgroundColor)
                item.setDirtyFlag(true)
                listAdapter.notifyItemChanged(item)
            }
        }
    }

    /** Undo and redo are enabled while a step of the panel's history is there to go to. */
    open fun updateUndoRedoItems(historyState: HistoryState) {
        updateUndoRedoItems(config.quickOptionsList, UNDO, REDO, historyState, quickListAdapter)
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

    /** Editing the words: the text tool, on the selected layer. */
    open fun editText() {
        menu.pushToolById(TextToolPanel.TOOL_ID)
    }

    override fun onItemClick(item: AdapterEvent?) {
        val layer = textLayerSettings ?: return
        when ((item as OptionItem).type) {
            FONT -> menu.pushToolById(TextFontToolPanel.TOOL_ID)
            TEXT_COLOR -> menu.pushToolById(ColorOptionTextForegroundToolPanel.TOOL_ID)
            BACKGROUND_COLOR -> menu.pushToolById(ColorOptionTextBackgroundToolPanel.TOOL_ID)
            ALIGNMENT -> {
                // Left, centre, right, then left again.
                val align = Paint.Align.entries[(layer.stickerConfig.align.ordinal + 1) % Paint.Align.entries.size]
                uiState.setAlign(align)
                layer.stickerConfig.align = align
                layer.notifyConfigChanged()
                saveLocalState()
            }
            DURATION -> {
                saveLocalState()
                menu.pushToolById(SpriteDurationToolPanel.TOOL_ID)
            }
            ADD -> {
                // The deselection closes this panel (its menu event is already posted); the text
                // tool opens after it, with no layer selected, so it adds a new text.
                layerListSettings.selectedLayer = null
                ThreadUtils.postToMainThread { menu.setToolById(TextToolPanel.TOOL_ID) }
            }
            DELETE -> {
                layerListSettings.removeLayer(layer)
                saveLocalState()
            }
            TO_FRONT -> {
                layerListSettings.bringLayerToFront(layer)
                saveLocalState()
            }
            UNDO -> undoLocalState()
            REDO -> redoLocalState()
        }
    }

    override fun onDetached() {
        textLayerSettings = null
    }

    private companion object {
        // optionList
        const val FONT = 2
        const val TEXT_COLOR = 3
        const val BACKGROUND_COLOR = 4
        const val ALIGNMENT = 5
        const val DURATION = 13

        // quickOptionsList
        const val ADD = 0
        const val TO_FRONT = 8
        const val DELETE = 9
        const val UNDO = 11
        const val REDO = 12
    }
}
