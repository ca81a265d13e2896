package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont

/**
 * DateSticker Nunito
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
class DateStickerNunito(context: Context) : DateSticker(
    context,
    Color.WHITE,
    SmartFont.NunitoBold,
    0xff8600ef.toInt(),
    0xff27ffb1.toInt())
