/*
 * Configures TimeTextSticker with an opaque black marker, white time text and a black outline.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class DarkClockSticker(context: Context) : TimeTextSticker(context, 0xff000000L.toInt(), 0xffffffffL.toInt(), outlineColor = 0xff000000L.toInt())
