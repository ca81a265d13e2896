package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.ToolItem

/**
 * The editor's main menu (the root of the menu stack): the tools of [UiConfigMainMenu.toolList];
 * choosing one opens it. Above them the canvas actions of [UiConfigMainMenu.quickOptionsList]:
 * 4 removes the background (of the selected image sticker, else of the photo), 3 mutes/unmutes
 * the video, 2 plays/pauses it, 0 and 1 undo and redo the editor history.
 */
open class MenuToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler),
    AssetListAdapter.AssetListListener {

    private val menuConfig: UiConfigMainMenu = stateHandler[UiConfigMainMenu::class]

    private val quickListAdapter = AssetListAdapter()

    override fun getLayoutResource(): Int = R.layout.imgly_panel_tool_main_menu

    // The canvas actions step the editor history itself; the photo's background removal is part of it.
    override fun getHistoryLevel(): Int = EDITOR_HISTORY_LEVEL

    override fun getHistorySettings(): Array<Class<*>> = arrayOf(BackgroundRemovalSettings::class.java)

    override fun onAttached(context: Context, panelView: View) {
        super.onAttached(context, panelView)
        panelView.findViewById<RecyclerView>(R.id.imgly_main_menu_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = AssetListAdapter().also {
                it.setData(menuConfig.toolList)
                it.setListener(this@MenuToolPanel)
            }
        }
        panelView.findViewById<RecyclerView>(R.id.imgly_main_menu_quick_option_list).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = quickListAdapter.also {
                it.setData(menuConfig.quickOptionsList)
                it.setListener(this@MenuToolPanel)
            }
        }
    }

    override fun onItemClick(item: AdapterEvent?) {
        if (item is ToolItem) stateHandler[UiStateMenu::class].setToolById(item.id)
        else when ((item as? OptionItem)?.type) {
            4 -> {
                val sticker = stateHandler[LayerListSettings::class].selectedLayer as? ImageStickerLayerSettings
                if (sticker != null) {
                    sticker.toggleRemoveBackground()
                    // A step of the open tool (the sticker's options), as their own entry saves it.
                    stateHandler[UiStateMenu::class].currentPanel.saveLocalState()
                } else stateHandler[BackgroundRemovalSettings::class].apply {
                    isEnabled = !isEnabled
                    saveLocalState()
                }
            }
            3 -> stateHandler[TrimSettings::class].apply { isMuted = !isMuted }
            2 -> stateHandler[VideoState::class].apply { if (isPlaying) stopPlayback() else startPlayback() }
            0 -> undoLocalState()
            1 -> redoLocalState()
        }
    }

    /** Undo and redo are enabled while the editor history can step that way. */
    fun updateUndoRedoItems(history: HistoryState) {
        for (item in menuConfig.quickOptionsList) {
            if (item is DrawableItem && (item.type == 0 || item.type == 1)) {
                item.setEnabled(if (item.type == 0) history.canUndo(EDITOR_HISTORY_LEVEL) else history.canRedo(EDITOR_HISTORY_LEVEL))
                quickListAdapter.notifyItemChanged(item)
            }
        }
    }

    override fun onDetached() {}

    companion object {
        const val TOOL_ID = "imgly_tool_mainmenu"
    }
}
