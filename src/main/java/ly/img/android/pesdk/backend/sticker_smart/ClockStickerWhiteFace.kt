package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * ClockStickerWhiteFace
 *
 * @see ClockStickerBlack
 * @see ClockStickerWhite
 * @see ClockStickerWhiteFace
 * @see ClockStickerInverse
 */
class ClockStickerWhiteFace(context: Context) : ClockSticker(context, Color.WHITE, Color.BLACK, Color.BLACK)
