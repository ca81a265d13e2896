/*
 * Configures SmartWeatherSticker with white, Standard style, Int.MAX_VALUE and the icon aligned to
 * the top.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context

class WeatherTopSticker(context: Context) : SmartWeatherSticker(
        context, 0xffffffffL.toInt(), WeatherStickerStyle.Standard, Int.MAX_VALUE, SmartWeatherSticker.IconAlignment.Top)
