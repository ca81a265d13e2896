package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ColorOptionItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider

/**
 * The brush tool: colour (from [UiConfigBrush.colors]), size and hardness of the next stroke.
 * While it is open the brush layer is the selected layer, so strokes drawn on the editor reach
 * [BrushSettings]' painting. [UiConfigBrush.optionList] chooses which of the colour list, the
 * hardness and the size slider shows (the first entry's at the start);
 * [UiConfigBrush.quickOptionList] deletes the strokes, brings the brush layer to the front and
 * steps the tool's history. Each change and each stroke is a step of that history.
 */
open class BrushToolPanel @Keep constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler),
    SeekSlider.OnSeekBarChangeListener {

    private val brushSettings: BrushSettings = stateHandler[BrushSettings::class]
    private val layerList: LayerListSettings = stateHandler[LayerListSettings::class]
    private val config: UiConfigBrush = stateHandler[UiConfigBrush::class]
    private var sizeSlider: SeekSlider? = null
    private var hardnessSlider: SeekSlider? = null
    private var colorList: View? = null
    private lateinit var optionAdapter: AssetListAdapter
    private lateinit var quickOptionAdapter: AssetListAdapter

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_brush

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(BrushSettings::class.java, LayerListSettings::class.java)

    override fun feature(): Feature = Feature.BRUSH

    override fun getColor(): Int = brushSettings.brushColor

    override fun setColor(color: Int) {
        brushSettings.brushColor = color
        saveLocalState()
    }

    override fun getColorList(): ArrayList<ColorItem> = config.colors

    override fun preAttach(context: Context, panelView: View) {
        super.preAttach(context, panelView)
        layerList.addLayerAndFocus(brushSettings)
    }

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        sizeSlider = panelView.findViewById<SeekSlider>(R.id.imgly_brush_size_slider).apply {
            setRange(config.minimumSize, config.maximumSize)
            value = brushSettings.brushSize
            setOnSeekBarChangeListener(this@BrushToolPanel)
        }
        hardnessSlider = panelView.findViewById<SeekSlider>(R.id.imgly_brush_hardness_slider).apply {
            setRange(config.minimumHardness, config.maximumHardness)
            value = brushSettings.brushHardness
            setOnSeekBarChangeListener(this@BrushToolPanel)
        }
        colorList = panelView.findViewById(R.id.imgly_color_list)
        optionAdapter = AssetListAdapter().also {
            it.setData(config.optionList)
            it.setListener(this)
        }
        panelView.findViewById<HorizontalListView>(R.id.imgly_option_list).adapter = optionAdapter
        quickOptionAdapter = AssetListAdapter().also {
            it.setData(config.quickOptionList)
            it.setListener(this)
        }
        panelView.findViewById<HorizontalListView>(R.id.imgly_quick_option_list).adapter = quickOptionAdapter
        config.optionList.filterIsInstance<OptionItem>().firstOrNull()?.let { showControl(it.type) }
        updateItemColors()
    }

    /** Shows the control of the option [type] (colour list, hardness or size slider), hiding the others. */
    protected open fun showControl(type: Int) {
        colorList?.visibility = if (type == COLOR) View.VISIBLE else View.GONE
        hardnessSlider?.visibility = if (type == HARDNESS) View.VISIBLE else View.GONE
        sizeSlider?.visibility = if (type == SIZE) View.VISIBLE else View.GONE
    }

    /** The colour option shows the brush colour. */
    open fun updateItemColors() {
        for (item in config.optionList) {
            if (item is ColorOptionItem && item.type == COLOR) {
                item.setColor(brushSettings.brushColor)
                item.setDirtyFlag(true)
                optionAdapter.notifyItemChanged(item)
            }
        }
    }

    /** Undo and redo are enabled while a step of the tool's history is there to go to. */
    open fun updateUndoRedoItems(historyState: HistoryState) {
        updateUndoRedoItems(config.quickOptionList, UNDO, REDO, historyState, quickOptionAdapter)
    }

    /** After undo or redo the controls show the brush as it is now. */
    open fun onHistoryStepped(historyState: HistoryState) {
        updateUndoRedoItems(historyState)
        updateItemColors()
        sizeSlider?.value = brushSettings.brushSize
        hardnessSlider?.value = brushSettings.brushHardness
    }

    override fun onItemClick(item: AdapterEvent?) {
        val option = item as? OptionItem ?: return super.onItemClick(item)
        when (option.type) {
            COLOR, HARDNESS, SIZE -> showControl(option.type)
            DELETE -> {
                brushSettings.obtainPainting().clear()
                saveLocalState()
            }
            TO_FRONT -> {
                layerList.bringLayerToFront(brushSettings)
                saveLocalState()
            }
            UNDO -> undoLocalState()
            REDO -> redoLocalState()
        }
    }

    override fun onSeekBarChanged(slider: SeekSlider, value: Float) {
        if (slider === sizeSlider) brushSettings.brushSize = value else brushSettings.brushHardness = value
    }

    override fun onSeekBarReleased(slider: SeekSlider, value: Float) {
        saveLocalState()
    }

    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        // Strokes are drawn only while the tool is open.
        if (layerList.selectedLayer === brushSettings) layerList.selectedLayer = null
        return super.onBeforeDetach(panelView, revertChanges)
    }

    companion object {
        const val TOOL_ID = "imgly_tool_brush"

        // optionList (sdk/config/Brush.kt)
        private const val HARDNESS = 1
        private const val COLOR = 4
        private const val SIZE = 5

        // quickOptionList
        private const val REDO = 2
        private const val UNDO = 3
        private const val TO_FRONT = 6
        private const val DELETE = 7
    }
}
