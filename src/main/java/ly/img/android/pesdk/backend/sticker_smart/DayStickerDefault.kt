package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * DayStickerDefault
 *
 * @see DayStickerBlackOutline
 * @see DayStickerWhite
 * @see DayStickerCyanAlt
 * @see DayStickerCyan
 * @see DayStickerDefault
 * @see DayStickerNunito
 */
class DayStickerDefault(context: Context) : DaySticker(context, Color.TRANSPARENT, outlineColor = Color.WHITE)
