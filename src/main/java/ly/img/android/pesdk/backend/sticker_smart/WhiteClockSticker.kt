package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

/**
 * This is an example sticker. It shows how the {@link TimeTextSticker} class can be used to show the local device time.
 * In this case to show the hour and minutes in white.
 */
class WhiteClockSticker(context: Context) : TimeTextSticker(context, 0xffffffffL.toInt(), 0xffffffffL.toInt())
