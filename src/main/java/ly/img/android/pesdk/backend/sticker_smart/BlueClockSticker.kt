package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

/**
 * Same as {@link DarkClockSticker} but with another marker and outline color
 */
class BlueClockSticker(context: Context) : TimeTextSticker(context, 0xff0057FFL.toInt(), 0xffffffffL.toInt(), outlineColor = 0xff0057FFL.toInt())
