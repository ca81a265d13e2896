package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import ly.img.android.pesdk.backend.smart.SmartFontDrawable

/**
 * A clock sticker that uses the font 'Nunito' in bold.
 */
class NunitoClockSticker(context: Context) : TimeTextSticker(context, 0xffffffffL.toInt(), 0xffffffffL.toInt(),
        font = SmartFontDrawable.SmartFont.NunitoBold, fillColor = 0xff8600EFL.toInt(), outlineColor = 0xff27FFB1L.toInt())
