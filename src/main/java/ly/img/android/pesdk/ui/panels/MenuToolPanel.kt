package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ToolItem

/**
 * The editor's main menu (the root of the menu stack): the tools of [UiConfigMainMenu.toolList];
 * choosing one opens it.
 */
open class MenuToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener {

    private val menuConfig: UiConfigMainMenu = stateHandler[UiConfigMainMenu::class]

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_main_menu

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<RecyclerView>(R.id.imgly_main_menu_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = AssetListAdapter().also {
                it.setData(menuConfig.toolList)
                it.setListener(this@MenuToolPanel)
            }
        }
    }

    override fun onItemClick(item: AdapterEvent?) {
        if (item is ToolItem) stateHandler[UiStateMenu::class].setToolById(item.id)
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_mainmenu"
    }
}
