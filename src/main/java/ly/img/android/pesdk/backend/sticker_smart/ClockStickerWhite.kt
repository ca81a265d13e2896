package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * ClockStickerWhite
 *
 * @see ClockStickerBlack
 * @see ClockStickerWhite
 * @see ClockStickerWhiteFace
 * @see ClockStickerInverse
 */
class ClockStickerWhite(context: Context) : ClockSticker(context, Color.WHITE, Color.TRANSPARENT, Color.WHITE)
