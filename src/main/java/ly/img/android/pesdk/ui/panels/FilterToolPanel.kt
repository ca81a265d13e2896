/*
 * Lets the user pick a filter and set its intensity. onAttached builds the slider and a horizontal
 * list from the settings as they are at attach time. The slider shows the stored intensity and the
 * filter's neutral start point, and the list marks the current filter. A category click swaps the
 * list data for its items. A filter click writes the filter and its own value into FilterSettings,
 * resets the slider to match, refreshes the visible entries and saves a history step. Dragging the
 * slider writes the intensity live, and only releasing it saves a step.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import filter.FilterAsset
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.FilterCategoryItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.viewholder.ImageFilterViewHolder
import ly.img.android.pesdk.ui.widgets.SeekSlider

/**
 * The filter tool: the filters of [UiConfigFilter.getFilters] (a category opens its filters) and
 * the intensity of the chosen one, both kept in [FilterSettings].
 */
open class FilterToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener, SeekSlider.OnSeekBarChangeListener {

    private val filterSettings: FilterSettings = stateHandler[FilterSettings::class]
    private val config: UiConfigFilter = stateHandler[UiConfigFilter::class]
    /**
     * Lookup table that turns a clicked panel item into its FilterAsset.
     */
    private val filterAssets = stateHandler[AssetConfig::class].getAssetMap(FilterAsset::class.java)
    private var slider: SeekSlider? = null
    private var adapter: AssetListAdapter? = null
    private var list: RecyclerView? = null

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_filter

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(FilterSettings::class.java)

    override fun feature(): Feature = Feature.FILTER

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        val filter = filterSettings.getFilterAsset()
        slider = panelView.findViewById<SeekSlider>(R.id.imgly_panel_slider).apply {
            // 0..1 in 255 steps, as the camera's intensity slider.
            setRange(0f, 1f)
            setSteps(255)
            value = filterSettings.filterIntensity
            setNeutralStartPoint(filter.getNeutralStartPoint())
            // INVISIBLE rather than GONE keeps the slider's space in the layout, so the list does
            // not shift when a filter without a bar is picked.
            visibility = if (filter.isBarVisible) View.VISIBLE else View.INVISIBLE
            setOnSeekBarChangeListener(this@FilterToolPanel)
        }
        list = panelView.findViewById<RecyclerView>(R.id.imgly_panel_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = AssetListAdapter().also {
                it.setData(config.getFilters())
                // Marks the entry whose id matches the filter held in the settings.
                it.setSelectedIndex(config.getFilters().indexOfId(filter.id))
                it.setListener(this@FilterToolPanel)
                this@FilterToolPanel.adapter = it
            }
        }
    }

    override fun onItemClick(item: AdapterEvent?) {
        // A category opens in place: its items replace the list data, and the settings stay
        // untouched.
        if (item is FilterCategoryItem) {
            adapter?.setData(item.itemList)
            return
        }
        // Items that are not PanelItems, or whose data is missing from the filter asset map, are
        // ignored.
        val filter = (item as? PanelItem)?.getData<FilterAsset>(filterAssets) ?: return
        filterSettings.setFilterAsset(filter)
        // Picking a filter resets the intensity to that filter's own value, even if the slider was
        // moved for the previous filter.
        filterSettings.filterIntensity = filter.getValue()
        slider?.apply {
            setNeutralStartPoint(filter.getNeutralStartPoint())
            value = filter.getValue()
            visibility = if (filter.isBarVisible) View.VISIBLE else View.INVISIBLE
        }
        // The entries are told after both values are written, so they read the new filter and
        // intensity.
        showIntensity()
        // One history step per click, taken after the filter and the intensity are both written.
        saveLocalState()
    }

    /** The filter entries show the intensity (the chosen one makes it visible). */
    private fun showIntensity() {
        val list = list ?: return
        // Only the list's current child views are updated here; entries off screen are not
        // touched.
        for (i in 0 until list.childCount) {
            (list.getChildViewHolder(list.getChildAt(i)) as? ImageFilterViewHolder)?.onValueChanged(filterSettings)
        }
    }

    override fun onSeekBarChanged(slider: SeekSlider, value: Float) {
        // Written on every change so the image follows the drag, with no history step yet.
        filterSettings.filterIntensity = value
        showIntensity()
    }

    override fun onSeekBarReleased(slider: SeekSlider, value: Float) {
        // A whole drag becomes a single history step, saved on release.
        saveLocalState()
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_filter"
    }
}
