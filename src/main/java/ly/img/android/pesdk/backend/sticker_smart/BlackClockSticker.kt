package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

/**
 * Same as {@link WhiteClockSticker} but with another text fill color.
 */
class BlackClockSticker(context: Context) : TimeTextSticker(context, 0xff000000L.toInt(), 0xff000000L.toInt())
