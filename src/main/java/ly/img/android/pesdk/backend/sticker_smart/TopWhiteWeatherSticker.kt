package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

/**
 * Top-aligned weather sticker with white text and the white icon, without a box.
 */
@Suppress("ClassName", "unused")
class TopWhiteWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.WHITE, R.drawable.imgly_weather_white, 0, SmartWeatherSticker.IconAlignment.Top)
