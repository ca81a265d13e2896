package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * DayStickerCyanAlt
 *
 * @see DayStickerBlackOutline
 * @see DayStickerWhite
 * @see DayStickerCyanAlt
 * @see DayStickerCyan
 * @see DayStickerDefault
 * @see DayStickerNunito
 */
class DayStickerCyanAlt(context: Context) : DaySticker(context, Color.WHITE, outlineColor = 0xff0057ff.toInt())
