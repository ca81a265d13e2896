/*
 * Keeps a stack of open tool panels above a root tool and reports each change to it as a string
 * event through markChanged. attachToStateHandler must run first: it builds the ToolStack, pushes
 * the root panel found for toolIdOrDefault and emits TOOL_STACK_CHANGED and ENTER_TOOL, and the
 * current-tool getters throw before that. pushTool adds one entry on top, setTool replaces
 * everything above the root, and popToRoot and leaveTool remove entries and detach their panels.
 * The click handlers only emit events, and close and save are suppressed while ProgressState
 * reports an export.
 */
package ly.img.android.pesdk.ui.model.state

import android.util.Log
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import panels.PanelData

/**
 * Controls the state of the menu.
 * Holds the stack of opened tools to handle the back-press behaviour.
 */
class UiStateMenu : ImglyState() {
  /**
   * Looked up on first access and cached after that, so only onCloseClicked and onSaveClicked
   * trigger the lookup.
   */
  private val progressState: ProgressState by lazy { obtainSettings(ProgressState::class.java) }
  /**
   * Index 0 holds the root tool and the last index holds the current tool; it is assigned only in
   * attachToStateHandler, and reading it earlier throws because it is lateinit.
   */
  lateinit var toolStack: ToolStack
    private set
  /**
   * Id of the tool that is opened first when attached to the state handler.
   *
   * @see #getToolIdOrDefault()
   */
  var toolId: String? = null

  /**
   * Makes popToRoot ignore a nested call that arrives while it is already removing entries, for
   * example from a panel's detach.
   */
  private var isChangingTools: Boolean = false

  /**
   * All three getters read the last stack entry, so on an empty stack get(-1) throws.
   */
  val currentToolData: PanelData
    get() = toolStack.get(toolStack.size - 1).panelData

  val currentToolEntry: ToolEntry
    get() = toolStack.get(toolStack.size - 1)

  val currentPanel: AbstractToolPanel
    get() = toolStack.get(toolStack.size - 1).panel
  /**
   * Returns [toolId] or the main menu tool id if no [toolId] is set.
   */
  val toolIdOrDefault: String
    get() = toolId ?: "imgly_tool_mainmenu"

  /**
   * Creates the panel from its PanelData before pushing, passing the StateHandler that was given
   * at construction to createPanel.
   */
  class ToolStack(private val stateHandler: StateHandler) : ArrayList<ToolEntry>() {
    fun addTool(panelData: PanelData): Boolean {
      val panel = panelData.createPanel(stateHandler)
      // When no panel can be created, the error is logged, nothing is pushed and false is
      // returned.
      if (panel == null) {
        Log.e("IMGLY", "Panel class not found, you may not have included the package")
        return false
      }

      return super.add(ToolEntry(panelData, panel))
    }
  }

  /**
   * Finds the entry directly under the given panel. For a stack [main, filter, adjust], asking for
   * adjust gives index 1, which is filter. For the root the index is -1, and for a panel not in
   * the stack indexOf(null) is -1, so the index is -2; getOrNull returns null in both cases.
   */
  fun findEntryBelow(toolPanel: AbstractToolPanel): ToolEntry? {
    val myElement = toolStack.firstOrNull { it.panel == toolPanel }
    val index = toolStack.indexOf(myElement) - 1
    return toolStack.getOrNull(index)
  }

  fun leaveTool(cancelAndLeave: Boolean) {
    // The root tool is never left, and on an empty stack this also returns.
    if (toolStack.size <= 1) return
    val entry = currentToolEntry

    // The panel can refuse to detach; the stack is then left unchanged and the panel is told
    // through onDetachPrevented.
    if (entry.panel.canDetach()) {
      if (cancelAndLeave) {
        // The accept or cancel event is emitted while the leaving entry is still on top, so
        // listeners that read currentToolEntry still see it. The entry is then removed, detached,
        // reverted on cancel and finished with onDetach before the stack and leave events follow.
        markChanged(CANCEL_AND_LEAVE)
      } else {
        markChanged(ACCEPT_AND_LEAVE)
      }
      toolStack.remove(entry)
      entry.panel.detach(cancelAndLeave)
      if (cancelAndLeave) {
        entry.panel.revertChanges()
      }
      entry.panel.onDetach()
      markChanged(TOOL_STACK_CHANGED)

      if (cancelAndLeave) {
        markChanged(LEAVE_AND_REVERT_TOOL)
      } else {
        markChanged(LEAVE_TOOL)
      }

      // ENTER_GROUND is sent only when this pop brings the stack back to the root alone.
      if (toolStack.size == 1) {
        markChanged(ENTER_GROUND)
      }
    } else {
      entry.panel.onDetachPrevented(cancelAndLeave)
    }
  }

  fun isAtRoot(): Boolean {
    // Also true for an empty stack.
    return toolStack.size <= 1
  }

  /**
   * Will change markChanged to [UiStateMenu.ACCEPT_CLICKED]
   */
  fun onAcceptClicked() {
    markChanged(ACCEPT_CLICKED)
  }

  /**
   * Will change markChanged to [UiStateMenu.CANCEL_CLICKED]
   */
  fun onCancelClicked() {
    markChanged(CANCEL_CLICKED)
  }

  /**
   * Will change markChanged to [UiStateMenu.CLOSE_CLICKED]
   */
  fun onCloseClicked() {
    // Close and save clicks are dropped while an export is running.
    if (!progressState.isExporting) markChanged(CLOSE_CLICKED)
  }

  /**
   * Will change markChanged to [UiStateMenu.SAVE_CLICKED]
   */
  fun onSaveClicked() {
    if (!progressState.isExporting) markChanged(SAVE_CLICKED)
  }

  /**
   * A Layer was selected by the user do the equivalent action to select or deselect a tool from the
   * menu-tool list.
   */
  fun onLayerSelected(listSettings: LayerListSettings) {
    // A selected layer with a tool id switches to that tool, and a selected layer without a tool
    // id leaves the menu unchanged. When no layer is selected, the stack returns to the root.
    val layerSettings = listSettings.selectedLayer

    if (layerSettings != null) {
      val toolId = layerSettings.getLayerToolId()
      if (toolId != null) {
        setToolById(toolId)
      }
    } else {
      popToRoot()
    }
  }

  fun popToRoot() {
    if (toolStack.size > 1 && !isChangingTools) {
      isChangingTools = true

      var switchExport = true
      // Removes entries from the top down to index 1, detaching each without cancel; a stack of
      // size 3 loses indices 2 and then 1.
      for (i in toolStack.size - 1 downTo 1) {
        toolStack.removeLast().panel.detach(false)
        switchExport = false
      }

      markChanged(TOOL_STACK_CHANGED)
      markChanged(if (switchExport) ENTER_TOOL else LEAVE_TOOL)
      markChanged(ENTER_GROUND)
      isChangingTools = false
    }
  }

  fun setToolById(toolId: String) {
    // Ids that UiState.findPanel cannot resolve fall back to returning to the root.
    val tool = UiState.findPanel(toolId)
    if (tool != null) {
      setTool(tool)
    } else {
      popToRoot()
    }
  }

  /**
   * Replaces all tools above the root with the new tool, or refreshes the current panel if it already shows the new tool.
   */
  fun setTool(newTool: PanelData) {
    val entry = currentToolEntry
    // Uses PanelData equality: when the requested tool is already on top, its panel is only
    // refreshed and the stack stays as it is.
    if (entry.panelData != newTool) {
      var switchExport = true
      // switchExport stays true only when the stack held just the root. For example, [main]
      // becomes [main, new] with ENTER_TOOL, while [main, a, b] becomes [main, new] with
      // LEAVE_TOOL.
      for (i in toolStack.size - 1 downTo 1) {
        toolStack.removeAt(i).panel.detach(false)
        switchExport = false
      }

      toolStack.addTool(newTool)
      markChanged(TOOL_STACK_CHANGED)
      markChanged(if (switchExport) ENTER_TOOL else LEAVE_TOOL)
    } else {
      entry.panel.refresh()
    }
  }

  fun pushToolById(toolId: String) {
    val tool = UiState.findPanel(toolId)
    if (tool != null) {
      pushTool(tool)
    } else {
      popToRoot()
    }
  }

  fun pushTool(newTool: PanelData) {
    // Nothing is removed; a tool equal to the one on top is not pushed again, and only
    // REFRESH_PANEL is emitted.
    val currentTool = currentToolEntry.panelData
    if (newTool != currentTool) {
      toolStack.addTool(newTool)
      markChanged(TOOL_STACK_CHANGED)
      markChanged(ENTER_TOOL)
    } else {
      markChanged(REFRESH_PANEL)
    }
  }

  override fun attachToStateHandler(stateHandler: StateHandler) {
    super.attachToStateHandler(stateHandler)

    // Requests the state class named by this string before the root tool is created.
    obtainSettingsByName("ly.img.android.pesdk.ui.model.state.UiConfigMainMenu")

    toolStack = ToolStack(stateHandler)
    // The !! throws when no panel is registered for the resolved id.
    toolStack.addTool(UiState.findPanel(toolIdOrDefault)!!)
    markChanged(TOOL_STACK_CHANGED)
    markChanged(ENTER_TOOL)
  }

  /**
   * Pairs the data a tool was created from with its panel instance; both are compared against when
   * switching or refreshing tools.
   */
  class ToolEntry(@JvmField val panelData: PanelData, @JvmField val panel: AbstractToolPanel)

  /**
   * Event names passed to markChanged; listeners subscribe to these strings.
   */
  companion object {
    const val TOOL_STACK_CHANGED = "UiStateMenu.TOOL_STACK_CHANGED"
    const val REFRESH_PANEL = "UiStateMenu.REFRESH_PANEL"

    const val LEAVE_AND_REVERT_TOOL = "UiStateMenu.LEAVE_AND_REVERT_TOOL"
    const val LEAVE_TOOL = "UiStateMenu.LEAVE_TOOL"

    const val CANCEL_AND_LEAVE = "UiStateMenu.CANCEL_AND_LEAVE"
    const val ACCEPT_AND_LEAVE = "UiStateMenu.ACCEPT_AND_LEAVE"

    const val ENTER_GROUND = "UiStateMenu.ENTER_GROUND"
    const val ENTER_TOOL = "UiStateMenu.ENTER_TOOL"

    const val ACCEPT_CLICKED = "UiStateMenu.ACCEPT_CLICKED"
    const val CANCEL_CLICKED = "UiStateMenu.CANCEL_CLICKED"
    const val CLOSE_CLICKED = "UiStateMenu.CLOSE_CLICKED"

    const val SAVE_CLICKED = "UiStateMenu.SAVE_CLICKED"
  }
}
