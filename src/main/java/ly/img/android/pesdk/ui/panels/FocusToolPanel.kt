/*
 * Lets the user pick the focus mode from a horizontal list. onAttached selects the first item
 * whose type equals the ordinal of the current FocusType. A click maps the item's type back
 * through FocusType.values() into FocusSettings and saves a history step.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.Feature
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFocus
import ly.img.android.pesdk.ui.panels.item.FocusItem

/**
 * The focus tool: the modes of [UiConfigFocus.optionList]; a mode's type is the ordinal of its
 * [FocusSettings.FocusType] (0 none, 1 radial, 2 mirrored, 3 linear, 4 gaussian).
 */
open class FocusToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener {

    private val focusSettings: FocusSettings = stateHandler[FocusSettings::class]
    private val config: UiConfigFocus = stateHandler[UiConfigFocus::class]

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_focus

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(FocusSettings::class.java)

    override fun feature(): Feature = Feature.FOCUS

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<RecyclerView>(R.id.imgly_panel_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = AssetListAdapter().also { adapter ->
                adapter.setData(config.optionList)
                // firstOrNull gives null when no item carries the current ordinal, for example
                // when the config leaves that mode out.
                adapter.setSelection(config.optionList.firstOrNull { it.type == focusSettings.type.ordinal })
                adapter.setListener(this@FocusToolPanel)
            }
        }
    }

    override fun onItemClick(item: AdapterEvent?) {
        val mode = item as? FocusItem ?: return
        // mode.type must be a valid ordinal; a type past the last enum constant throws
        // ArrayIndexOutOfBoundsException here.
        focusSettings.type = FocusSettings.FocusType.values()[mode.type]
        // Saved after the type is written, so the history step holds the new mode.
        saveLocalState()
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_focus"
    }
}
