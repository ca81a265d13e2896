package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * DateSticker Black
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
class DateStickerBlack(context: Context) : DateSticker(context, Color.BLACK)
