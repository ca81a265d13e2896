package ly.img.android.pesdk.ui.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import panels.PanelData
import panels.TitleData
import registry.ConfigMap

/**
 * Only the tool id is stored. The title is looked up in the shared registry on each read.
 */
class UiState : ImglyState() {

  /**
   * Id of the current tool of the menu state.
   */
  private var menuStateId: String? = null

  /**
   * Gets the title registered for the stored tool id.
   *
   * @return the selected title, or null if no tool id is stored
   */
  val selectedTitle: TitleData?
    get() = menuStateId?.let {
      // Null if nothing is registered under the id.
      titleRegistry.findById(it) as TitleData?
    }

  /**
   * Stores the id of the current tool of the menu state.
   *
   * @param menuState the menu state
   */
  fun setMenuState(menuState: UiStateMenu) {
    menuStateId = menuState.currentToolData.id
  }

  /**
   * The registries are static, so all UiState instances share them. They are changed only through
   * the register and remove functions.
   */
  companion object {
    @JvmStatic
    var titleRegistry = ConfigMap(TitleData::class.java)
      private set

    @JvmStatic
    var panelRegistry = ConfigMap(PanelData::class.java)
      private set

    @JvmStatic
    fun registerPanel(panel: PanelData): ConfigMap {
      return panelRegistry.add(panel)
    }

    @JvmStatic
    fun registerTitle(title: TitleData): ConfigMap {
      return titleRegistry.add(title)
    }

    fun findPanel(id: String): PanelData? {
      return panelRegistry.findById(id) as PanelData?
    }

    fun removePanel(panel: PanelData): ConfigMap {
      return panelRegistry.remove(panel)
    }
  }
}
