/*
 * Base for option panels that edit the selected image sticker layer. Just before the panel
 * attaches, it takes the selected layer from the layer list, and it clears that reference after
 * detaching. Subclasses therefore see a sticker only while the panel is shown. The color choices
 * come from the sticker UI config, and history tracks the layer list settings.
 */
package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.view.View

import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ColorItem

abstract class StickerOptionToolPanel2(stateHandler: StateHandler) : ColorOptionToolPanel(stateHandler) {
  private val layerListSettings: LayerListSettings = stateHandler[LayerListSettings::class]
  private val stickerConfig: UiConfigSticker = stateHandler[UiConfigSticker::class]

  /**
   * Null while detached, and also null when no layer is selected or the selected layer is not an
   * image sticker. Subclasses must handle null.
   */
  protected var imageStickerLayerSettings: ImageStickerLayerSettings? = null
    private set

  override fun getColorList(): ArrayList<ColorItem> =
    stickerConfig.stickerColorList


  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return arrayOf(LayerListSettings::class.java)
  }

  override fun getHistoryLevel(): Int {
    return -2
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    // The safe cast gives null, not an exception, when the selection is some other layer type.
    imageStickerLayerSettings = layerListSettings.selectedLayer as? ImageStickerLayerSettings
  }

  override fun onDetached() {
    super.onDetached()
    // Runs after super so that teardown in the base class can still see the layer.
    imageStickerLayerSettings = null
  }
}
