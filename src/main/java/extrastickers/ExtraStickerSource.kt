/*
 * Builds a sticker category whose icon and items are all smart sticker classes wrapped with
 * ImageSource.create, not image files; sticker() wraps the list from stickerPack() in that
 * category.
 */
package extrastickers

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.sticker_smart.LeftMaxBoxWeatherSticker
import ly.img.android.pesdk.backend.sticker_smart.WeatherTopSticker
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategory

/**
 * The extra sticker category: the weather stickers.
 */
object ExtraStickerSource {
    /**
     * Each call builds a new category holding a new ArrayList copy of stickerPack(), so changing
     * one category's list does not affect the next call's.
     */
    @JvmStatic
    fun sticker() = StickerCategory(
        "imgly_sticker_category_weather",
        "Weather",
        ImageSource.create(WeatherTopSticker::class.java),
        ArrayList(stickerPack())
    )

    /**
     * Two items; the first uses the same sticker class as the category icon.
     */
    @JvmStatic
    fun stickerPack(): List<ImageStickerItem> = listOf(
        ImageStickerItem("imgly_smart_sticker_weather_cloud", "Weather", ImageSource.create(WeatherTopSticker::class.java)),
        ImageStickerItem("imgly_smart_sticker_weather_thermostat", "Temperature", ImageSource.create(LeftMaxBoxWeatherSticker::class.java))
    )
}
