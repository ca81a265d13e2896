package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * The text options' background tool: fills the box of the selected text with a colour of
 * [ly.img.android.pesdk.ui.model.state.UiConfigText.textBackgroundColorList], the background of the
 * next text too.
 */
internal open class ColorOptionTextBackgroundToolPanel @Keep constructor(stateHandler: StateHandler) : TextOptionToolPanel(stateHandler) {

  override fun getColorList(): ArrayList<ColorItem> = textConfig.textBackgroundColorList

  /**
   * With no text layer the colour is TRANSPARENT, and setColor then only keeps it for the next text.
   */
  override fun getColor(): Int = currentTextLayerSettings?.stickerConfig?.backgroundColor ?: Color.TRANSPARENT

  override fun setColor(color: Int) {
    uiStateText.setBackgroundColor(color)
    currentTextLayerSettings?.apply {
      stickerConfig.backgroundColor = color
      notifyConfigChanged()
    }
  }

  companion object {
    const val TOOL_ID = "imgly_tool_text_background_color"
  }
}
