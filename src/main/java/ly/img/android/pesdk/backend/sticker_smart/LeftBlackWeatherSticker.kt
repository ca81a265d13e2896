/*
 * Weather sticker with black text, the left-aligned black icon and no box or padding.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Color

@Suppress("ClassName", "unused")
class LeftBlackWeatherSticker(context: Context) : SmartWeatherSticker(context, Color.BLACK, R.drawable.imgly_weather_black_text_left, 0, SmartWeatherSticker.IconAlignment.Left)
