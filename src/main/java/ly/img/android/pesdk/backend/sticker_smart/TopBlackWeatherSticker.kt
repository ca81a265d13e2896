package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Top-aligned weather sticker with black text and the black icon, without a box.
 */
@Suppress("ClassName", "unused")
class TopBlackWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.BLACK, R.drawable.imgly_weather_black, 0, SmartWeatherSticker.IconAlignment.Top)
