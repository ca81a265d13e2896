/*
 * Configures TimeTextSticker with a white marker and outline around fully transparent time text.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class TransparentClockSticker(context: Context) : TimeTextSticker(context, 0xffffffffL.toInt(), 0x00000000, outlineColor = 0xffffffffL.toInt())
