/*
 * Base for option panels that edit the selected text layer, mirroring the sticker panel. preAttach
 * captures the selected layer as a text layer. onDetached clears it. Subclasses also get the text
 * UI config and the text UI state from the same state handler. Changes are recorded in history
 * against the layer list settings.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigText
import ly.img.android.pesdk.ui.model.state.UiStateText

internal abstract class TextOptionToolPanel(
  stateHandler: StateHandler
) : ColorOptionToolPanel(stateHandler) {
  protected val textConfig: UiConfigText = stateHandler[UiConfigText::class]
  protected val uiStateText: UiStateText = stateHandler[UiStateText::class]
  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
  /**
   * Set only in preAttach and cleared on detach. It stays null if the selected layer is not a text
   * layer.
   */
  protected var currentTextLayerSettings: TextLayerSettings? = null
    private set

  override fun onDetached() {
    super.onDetached()
    currentTextLayerSettings = null
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun getHistoryLevel(): Int = -2
  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    // Must follow super.preAttach so that the base setup is done before subclasses read this
    // field.
    this.currentTextLayerSettings = layerListSettings.selectedLayer as? TextLayerSettings
  }
}
