/*
 * Configures TimeTextSticker with white marker and text, and Int.MAX_VALUE as the outline color.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class LargeClockSticker(context: Context) : TimeTextSticker(context, 0xffffffffL.toInt(), 0xffffffffL.toInt(), outlineColor = Int.MAX_VALUE)
