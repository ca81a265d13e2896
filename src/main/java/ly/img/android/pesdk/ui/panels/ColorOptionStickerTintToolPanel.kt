package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * The sticker options' tint tool: fills the selected image sticker with the chosen colour.
 */
open class ColorOptionStickerTintToolPanel @Keep constructor(stateHandler: StateHandler) : StickerOptionToolPanel2(stateHandler) {

  /**
   * With no sticker settings the colour is TRANSPARENT, and setColor then does nothing.
   */
  override fun getColor(): Int = imageStickerLayerSettings?.solidColor ?: Color.TRANSPARENT

  override fun setColor(color: Int) {
    imageStickerLayerSettings?.solidColor = color
  }

  companion object {
    const val TOOL_ID = "imgly_tool_sticker_tint_color"
  }
}
