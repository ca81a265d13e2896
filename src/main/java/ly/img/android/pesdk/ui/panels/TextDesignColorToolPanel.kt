/*
 * Color option panel for text design layers. preAttach captures the selected layer if it is a
 * TextDesignLayerSettings, and onDetached drops it. getColor reads that layer's color. setColor
 * writes the color to UiStateTextDesign and the layer, then calls saveLocalState.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign
import ly.img.android.pesdk.ui.panels.item.ColorItem

@Keep
open class TextDesignColorToolPanel(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {

  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
  private val textDesignConfig: UiConfigTextDesign = stateHandler[UiConfigTextDesign::class]
  private val textDesignUiState: UiStateTextDesign = stateHandler[UiStateTextDesign::class]

  private var currentTextDesignLayerSettings: TextDesignLayerSettings? = null

  /**
   * Returns 0 when no text design layer was captured.
   */
  override fun getColor(): Int = currentTextDesignLayerSettings?.color ?: 0

  override fun getColorList(): ArrayList<ColorItem> = textDesignConfig.colorList

  override fun onDetached() {
    super.onDetached()
    currentTextDesignLayerSettings = null
  }

  override fun preAttach(context : Context?, view : View) {
    super.preAttach(context, view)
    // The safe cast gives null if another layer type is selected. setColor then still updates the
    // UI state but changes no layer.
    currentTextDesignLayerSettings = layerListSettings.selectedLayer as? TextDesignLayerSettings
  }

  override fun setColor(color : Int) {
    textDesignUiState.color = color
    currentTextDesignLayerSettings?.color = color
    saveLocalState()
  }

  override fun getHistoryLevel(): Int = -2

  /**
   * History is recorded on LayerListSettings, the settings that hold the edited layer.
   */
  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(LayerListSettings::class.java)

  companion object {
    const val TOOL_ID = "imgly_tool_text_design_color"
  }
}
