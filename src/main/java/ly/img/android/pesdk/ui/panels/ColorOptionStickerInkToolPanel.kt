/*
 * Sticker option panel that reads and writes the colorize color of the current image sticker
 * layer; with no layer, getColor returns transparent and setColor does nothing.
 */
package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

open class ColorOptionStickerInkToolPanel @Keep constructor(stateHandler: StateHandler) : StickerOptionToolPanel2(
  stateHandler
) {

  override fun getColor(): Int {
    val settings: SpriteLayerSettings? = imageStickerLayerSettings
    return settings?.colorizedColor ?: Color.TRANSPARENT
  }

  override fun setColor(color: Int) {
    imageStickerLayerSettings?.colorizedColor = color
  }

  companion object {
  }
}
