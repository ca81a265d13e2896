package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont

/**
 * DayStickerNunito
 *
 * @see DayStickerBlackOutline
 * @see DayStickerWhite
 * @see DayStickerCyanAlt
 * @see DayStickerCyan
 * @see DayStickerDefault
 * @see DayStickerNunito
 */
class DayStickerNunito(context: Context) : DaySticker(
    context,
    Color.WHITE,
    SmartFont.NunitoBold,
    0xff8600ef.toInt(),
    0xff27ffb1.toInt())
