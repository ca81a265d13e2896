/*
 * Passes the same opaque white value as both DoubleTextSticker color arguments.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class DefaultClockSticker(context: Context) : DoubleTextSticker(context, 0xffffffffL.toInt(), 0xffffffffL.toInt())
