package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * ClockStickerBlack
 *
 * @see ClockStickerBlack
 * @see ClockStickerWhite
 * @see ClockStickerWhiteFace
 * @see ClockStickerInverse
 */
class ClockStickerBlack(context: Context) : ClockSticker(context, Color.BLACK, Color.TRANSPARENT, Color.BLACK)
