package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * DateStickerDefault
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
class DateStickerDefault(context: Context) : DateSticker(context, Color.TRANSPARENT, outlineColor = Color.WHITE)
