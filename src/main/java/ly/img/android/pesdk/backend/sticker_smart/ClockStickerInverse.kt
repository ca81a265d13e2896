package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * ClockStickerInverse
 *
 * @see ClockStickerBlack
 * @see ClockStickerWhite
 * @see ClockStickerWhiteFace
 * @see ClockStickerInverse
 */
class ClockStickerInverse(context: Context) : ClockSticker(context, Color.BLACK, Color.WHITE, Color.WHITE)
