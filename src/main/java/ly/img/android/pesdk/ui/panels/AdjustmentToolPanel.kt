/*
 * Shows a horizontal list of the configured adjustment entries and a single slider, and binds that
 * slider to one value of ColorAdjustmentSettings at a time. onItemClick picks the value as a
 * Kotlin property reference and stores it, with its neutral offset, in `selected` and `offset`.
 * onSeekBarChanged reads those two fields to write each slider move straight into the settings. A
 * local history step is committed only when the slider is released or the reset entry is chosen.
 * Clicks do nothing until onAttached has found the slider.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment
import ly.img.android.pesdk.ui.panels.item.SliderItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import kotlin.reflect.KMutableProperty0

/**
 * The adjustment tool: the entries of [UiConfigAdjustment.getItems]. Choosing one shows the slider
 * of its [ColorAdjustmentSettings] value; the reset entry puts all values back to neutral.
 */
open class AdjustmentToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener, SeekSlider.OnSeekBarChangeListener {

    /**
     * Fetched once when the panel is built; every property reference from propertyOf is bound to
     * this instance.
     */
    private val adjustments: ColorAdjustmentSettings = stateHandler[ColorAdjustmentSettings::class]
    private val config: UiConfigAdjustment = stateHandler[UiConfigAdjustment::class]
    /**
     * Null until onAttached runs, so onItemClick returns early for clicks that come before it.
     */
    private var slider: SeekSlider? = null
    /**
     * Null while the slider is hidden, so slider events then write nothing.
     */
    private var selected: KMutableProperty0<Float>? = null
    /**
     * Added to the slider value before it is stored; for gamma, a stored 1.2 shows on the slider
     * as 0.2.
     */
    private var offset = 0f

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_adjust

    /**
     * Only these settings are snapshotted on attach, then committed on accept or restored on
     * cancel.
     */
    override fun getHistorySettings(): Array<Class<*>> = arrayOf(ColorAdjustmentSettings::class.java)

    override fun feature(): Feature = Feature.ADJUSTMENTS

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        // The slider stays hidden until an entry with a value is chosen.
        slider = panelView.findViewById<SeekSlider>(R.id.imgly_panel_slider).apply {
            visibility = View.INVISIBLE
            setOnSeekBarChangeListener(this@AdjustmentToolPanel)
        }
        panelView.findViewById<RecyclerView>(R.id.imgly_panel_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The panel is the adapter's listener, so list clicks reach onItemClick.
            adapter = AssetListAdapter().also {
                it.setData(config.items)
                it.setListener(this@AdjustmentToolPanel)
            }
        }
    }

    /** The value a slider entry sets; null for the reset entry. */
    private fun propertyOf(type: Int): KMutableProperty0<Float>? = when (type) {
        // Only types 3 to 13 and 15 have a value here; a SliderItem of any other type gets null
        // and is handled as reset in onItemClick.
        3 -> adjustments::gamma
        4 -> adjustments::clarity
        5 -> adjustments::contrast
        6 -> adjustments::saturation
        7 -> adjustments::brightness
        8 -> adjustments::temperature
        9 -> adjustments::highlight
        10 -> adjustments::exposure
        11 -> adjustments::shadow
        12 -> adjustments::blacks
        13 -> adjustments::whites
        15 -> adjustments::sharpness
        else -> null
    }

    override fun onItemClick(item: AdapterEvent?) {
        // Items that are not SliderItem are ignored.
        val option = item as? SliderItem ?: return
        val slider = slider ?: return
        val property = propertyOf(option.type)
        if (property == null) {
            // Resetting every value and then committing makes one local history step, which undo
            // can take back.
            adjustments.resetAll()
            saveLocalState()
            selected = null
            slider.visibility = View.INVISIBLE
            return
        }
        selected = property
        // Gamma is neutral at 1, the others at 0; the slider shows each around 0.
        offset = if (option.type == 3) 1f else 0f
        // The item's range is in the slider's shifted scale, around 0.
        slider.setRange(option.rangeMin, option.rangeMax)
        // For example, a gamma of 1.3 puts the slider at 0.3.
        slider.value = property.get() - offset
        slider.visibility = View.VISIBLE
    }

    override fun onSeekBarChanged(slider: SeekSlider, value: Float) {
        // Each move writes the value at once, without a history step; for gamma, a slider value of
        // 0.3 stores 1.3.
        selected?.set(value + offset)
    }

    override fun onSeekBarReleased(slider: SeekSlider, value: Float) {
        // One local step is committed per drag, on release, not one per change.
        saveLocalState()
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_adjustment"
    }
}
