/*
 * Shows the current date as boxed text, in the default locale's long date format, formatted again
 * on each generateText call.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import java.text.DateFormat
import java.util.Date
import ly.img.android.pesdk.backend.smart.BoxedTextDrawable
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont

open class DateSticker(
    context: Context,
    textColor: Int,
    font: SmartFont = SmartFont.OpenSans,
    fillColor: Int = Color.TRANSPARENT,
    outlineColor: Int = Color.TRANSPARENT,
) : BoxedTextDrawable(context, textColor, font, fillColor, outlineColor) {
  /**
   * These replace the base class's text size and padding for the date box.
   */
  override val textSize = 152f
  override val padding = 38f

  override fun generateText(): String {
    return DateFormat.getDateInstance(DateFormat.LONG).format(Date())
  }
}
