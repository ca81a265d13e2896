package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * DateSticker Cyan
 *
 * @see DateSticker
 * @see DateStickerDefault
 * @see DateStickerBlack
 * @see DateStickerWhite
 * @see DateStickerNunito
 * @see DateStickerBlackOutline
 * @see DateStickerCyan
 *
 */
class DateStickerCyan(context: Context) : DateSticker(context, Color.WHITE, outlineColor = 0xff0057ff.toInt())
