package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * DayStickerBlackPlain
 *
 * @see DayStickerBlackOutline
 * @see DayStickerWhite
 * @see DayStickerCyanAlt
 * @see DayStickerCyan
 * @see DayStickerDefault
 * @see DayStickerNunito
 */
class DayStickerBlackPlain(context: Context) : DaySticker(context, Color.BLACK, outlineColor = Color.TRANSPARENT)
