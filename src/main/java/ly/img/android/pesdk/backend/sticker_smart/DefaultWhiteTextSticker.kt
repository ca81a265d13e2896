/*
 * Fixes DateSticker's arguments to white, OpenSans, 0 and Int.MAX_VALUE as final argument.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.smart.SmartFontDrawable

@Suppress("ClassName", "unused")
class DefaultWhiteTextSticker(context: Context) : DateSticker(context, Color.WHITE, SmartFontDrawable.SmartFont.OpenSans, 0, Int.MAX_VALUE)
