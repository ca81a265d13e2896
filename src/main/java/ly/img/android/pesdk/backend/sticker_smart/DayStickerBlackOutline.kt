package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * DayStickerBlackOutline
 *
 * @see DayStickerBlackOutline
 * @see DayStickerWhite
 * @see DayStickerCyanAlt
 * @see DayStickerCyan
 * @see DayStickerDefault
 * @see DayStickerNunito
 */
class DayStickerBlackOutline(context: Context) : DaySticker(context, Color.WHITE, outlineColor = Color.BLACK)
