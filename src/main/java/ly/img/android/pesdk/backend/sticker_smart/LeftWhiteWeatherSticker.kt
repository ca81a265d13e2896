/*
 * Weather sticker with white text, the left-aligned white icon and no box or padding.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

@Suppress("ClassName", "unused")
class LeftWhiteWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.WHITE, R.drawable.imgly_weather_white_text_left, 0, SmartWeatherSticker.IconAlignment.Left)
