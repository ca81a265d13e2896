package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigBrush
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.widgets.SeekSlider

/**
 * The brush tool: colour (from [UiConfigBrush.colors]), size and hardness of the next stroke.
 * While it is open the brush layer is the selected layer, so strokes drawn on the editor reach
 * [BrushSettings]' painting.
 */
open class BrushToolPanel @Keep constructor(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler),
    SeekSlider.OnSeekBarChangeListener {

    private val brushSettings: BrushSettings = stateHandler[BrushSettings::class]
    private val layerList: LayerListSettings = stateHandler[LayerListSettings::class]
    private val config: UiConfigBrush = stateHandler[UiConfigBrush::class]
    private var sizeSlider: SeekSlider? = null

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
        panelView.findViewById<SeekSlider>(R.id.imgly_brush_hardness_slider).apply {
            setRange(config.minimumHardness, config.maximumHardness)
            value = brushSettings.brushHardness
            setOnSeekBarChangeListener(this@BrushToolPanel)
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
    }
}
