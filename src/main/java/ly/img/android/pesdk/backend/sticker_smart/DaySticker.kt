/*
 * Shows the full weekday name for the device's default locale as boxed text, for example "Monday"
 * in English.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ly.img.android.pesdk.backend.smart.BoxedTextDrawable
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont

open class DaySticker(
    context: Context,
    textColor: Int,
    font: SmartFont = SmartFont.OpenSans,
    fillColor: Int = Color.TRANSPARENT,
    outlineColor: Int = Color.TRANSPARENT,
) : BoxedTextDrawable(context, textColor, font, fillColor, outlineColor) {

  /**
   * Unlike DateSticker, this keeps the base class's text size and padding.
   */
  override fun generateText(): String {
    return SimpleDateFormat("EEEE", Locale.getDefault()).format(Date())
  }
}
