package ly.img.android.pesdk.ui.panels

import android.graphics.Color
import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.ColorItem

/**
 * The text options' colour tool: colours the selected text with a colour of
 * [ly.img.android.pesdk.ui.model.state.UiConfigText.textColorList], the colour of the next text too.
 */
internal open class ColorOptionTextForegroundToolPanel @Keep constructor(stateHandler: StateHandler) : TextOptionToolPanel(stateHandler) {

  override fun getColorList(): ArrayList<ColorItem> = textConfig.textColorList

  /**
   * With no text layer the colour is TRANSPARENT, and setColor then only keeps it for the next text.
   */
  override fun getColor(): Int = currentTextLayerSettings?.stickerConfig?.color ?: Color.TRANSPARENT

  override fun setColor(color: Int) {
    uiStateText.setFillColor(color)
    currentTextLayerSettings?.apply {
      stickerConfig.color = color
      notifyConfigChanged()
    }
  }

  companion object {
    const val TOOL_ID = "imgly_tool_text_foreground_color"
  }
}
