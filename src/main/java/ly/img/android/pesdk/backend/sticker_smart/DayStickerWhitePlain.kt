package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * DayStickerWhitePlain
 *
 * @see DayStickerBlackPlain
 * @see DayStickerWhite
 */
class DayStickerWhitePlain(context: Context) : DaySticker(context, Color.WHITE)
