/*
 * Weather sticker with white text, left-aligned icon and a nonzero box colour, so box and padding
 * apply.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

@Suppress("ClassName", "unused")
class LeftMaxBoxWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.WHITE, R.drawable.imgly_weather_white_text_left, Int.MAX_VALUE, SmartWeatherSticker.IconAlignment.Left)
