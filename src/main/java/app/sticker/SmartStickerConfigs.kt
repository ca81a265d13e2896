/*
 * Registers a fixed set of smart stickers with the AssetConfig held by a SettingsContainer, as six
 * ImageStickerGroup entries: weekday, date, time, time_clock, weather_cloud and
 * weather_thermostat. These hold 7, 7, 8, 4, 3 and 3 assets, 32 in all. Each asset pairs a string
 * id with an ImageSource created from a sticker class. The import aliases renumber those classes
 * so that each alias suffix equals the asset id suffix; for example, SmartTimeSticker3 backs
 * imgly_smart_sticker_time_3. Every asset id is its group id plus an underscore and an index
 * counted from 0. All the work happens in one addAsset call.
 */
package app.sticker

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerGroup
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsContainer
import ly.img.android.pesdk.backend.sticker_smart.DateStickerDefault as SmartDateSticker0
import ly.img.android.pesdk.backend.sticker_smart.DateStickerWhite as SmartDateSticker1
import ly.img.android.pesdk.backend.sticker_smart.DateStickerBlack as SmartDateSticker2
import ly.img.android.pesdk.backend.sticker_smart.DateStickerCyan as SmartDateSticker3
import ly.img.android.pesdk.backend.sticker_smart.DateStickerNunito as SmartDateSticker4
import ly.img.android.pesdk.backend.sticker_smart.DefaultWhiteTextSticker as SmartDateSticker5
import ly.img.android.pesdk.backend.sticker_smart.DefaultBlackTextSticker as SmartDateSticker6
import ly.img.android.pesdk.backend.sticker_smart.ClockStickerWhite as SmartTimeClockSticker0
import ly.img.android.pesdk.backend.sticker_smart.ClockStickerBlack as SmartTimeClockSticker1
import ly.img.android.pesdk.backend.sticker_smart.ClockStickerWhiteFace as SmartTimeClockSticker2
import ly.img.android.pesdk.backend.sticker_smart.ClockStickerInverse as SmartTimeClockSticker3
import ly.img.android.pesdk.backend.sticker_smart.DefaultClockSticker as SmartTimeSticker0
import ly.img.android.pesdk.backend.sticker_smart.WhiteClockSticker as SmartTimeSticker1
import ly.img.android.pesdk.backend.sticker_smart.BlackClockSticker as SmartTimeSticker2
import ly.img.android.pesdk.backend.sticker_smart.DarkClockSticker as SmartTimeSticker3
import ly.img.android.pesdk.backend.sticker_smart.BlueClockSticker as SmartTimeSticker4
import ly.img.android.pesdk.backend.sticker_smart.LargeClockSticker as SmartTimeSticker5
import ly.img.android.pesdk.backend.sticker_smart.TransparentClockSticker as SmartTimeSticker6
import ly.img.android.pesdk.backend.sticker_smart.NunitoClockSticker as SmartTimeSticker7
import ly.img.android.pesdk.backend.sticker_smart.WeatherTopSticker as SmartWeatherCloudSticker0
import ly.img.android.pesdk.backend.sticker_smart.TopWhiteWeatherSticker as SmartWeatherCloudSticker1
import ly.img.android.pesdk.backend.sticker_smart.TopBlackWeatherSticker as SmartWeatherCloudSticker2
import ly.img.android.pesdk.backend.sticker_smart.LeftMaxBoxWeatherSticker as SmartWeatherThermostatSticker0
import ly.img.android.pesdk.backend.sticker_smart.LeftWhiteWeatherSticker as SmartWeatherThermostatSticker1
import ly.img.android.pesdk.backend.sticker_smart.LeftBlackWeatherSticker as SmartWeatherThermostatSticker2
import ly.img.android.pesdk.backend.sticker_smart.DayStickerDefault as SmartWeekdaySticker0
import ly.img.android.pesdk.backend.sticker_smart.DayStickerWhite as SmartWeekdaySticker1
import ly.img.android.pesdk.backend.sticker_smart.DayStickerWhitePlain as SmartWeekdaySticker2
import ly.img.android.pesdk.backend.sticker_smart.DayStickerBlackPlain as SmartWeekdaySticker3
import ly.img.android.pesdk.backend.sticker_smart.DayStickerBlackOutline as SmartWeekdaySticker4
import ly.img.android.pesdk.backend.sticker_smart.DayStickerCyanAlt as SmartWeekdaySticker5
import ly.img.android.pesdk.backend.sticker_smart.DayStickerNunito as SmartWeekdaySticker6

/**
 * Has no fields, so the single instance carries no state between calls. The groups, assets and
 * image sources are built fresh inside every call rather than cached, so each call hands addAsset
 * new objects that carry the same ids. When adding or moving a sticker, keep three things in step:
 * its alias number, its asset id suffix and its position in the arrayListOf. The list order is the
 * only order the group receives.
 */
object SmartStickerConfigs {
    /**
     * Lets Java callers write SmartStickerConfigs.addSmartStickerAssets(settings) as a static call
     * instead of going through INSTANCE.
     */
    @JvmStatic
    fun addSmartStickerAssets(stateHandler: SettingsContainer) {
        // Looks up the AssetConfig by its class in the given container and passes all six groups
        // to addAsset in one call. They go in the order weekday, date, time, time_clock,
        // weather_cloud, weather_thermostat. This method checks nothing itself: it neither tests
        // whether these ids are already registered nor guards against being called twice. Any
        // handling of duplicate ids therefore rests with AssetConfig. Each group id is the exact
        // prefix of its asset ids, as with imgly_smart_sticker_weather_cloud and
        // imgly_smart_sticker_weather_cloud_2.
        stateHandler.getSettings(AssetConfig::class.java).addAsset(
            ImageStickerGroup(
                "imgly_smart_sticker_weekday",
                arrayListOf(
                    ImageStickerAsset("imgly_smart_sticker_weekday_0",
                        ImageSource.create(SmartWeekdaySticker0::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weekday_1",
                        ImageSource.create(SmartWeekdaySticker1::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weekday_2",
                        ImageSource.create(SmartWeekdaySticker2::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weekday_3",
                        ImageSource.create(SmartWeekdaySticker3::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weekday_4",
                        ImageSource.create(SmartWeekdaySticker4::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weekday_5",
                        ImageSource.create(SmartWeekdaySticker5::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weekday_6",
                        ImageSource.create(SmartWeekdaySticker6::class.java)
                    )
                )
            ),
            ImageStickerGroup(
                "imgly_smart_sticker_date",
                arrayListOf(
                    ImageStickerAsset("imgly_smart_sticker_date_0",
                        ImageSource.create(SmartDateSticker0::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_date_1",
                        ImageSource.create(SmartDateSticker1::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_date_2",
                        ImageSource.create(SmartDateSticker2::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_date_3",
                        ImageSource.create(SmartDateSticker3::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_date_4",
                        ImageSource.create(SmartDateSticker4::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_date_5",
                        ImageSource.create(SmartDateSticker5::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_date_6",
                        ImageSource.create(SmartDateSticker6::class.java)
                    )
                )
            ),
            ImageStickerGroup(
                "imgly_smart_sticker_time",
                arrayListOf(
                    ImageStickerAsset("imgly_smart_sticker_time_0",
                        ImageSource.create(SmartTimeSticker0::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_1",
                        ImageSource.create(SmartTimeSticker1::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_2",
                        ImageSource.create(SmartTimeSticker2::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_3",
                        ImageSource.create(SmartTimeSticker3::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_4",
                        ImageSource.create(SmartTimeSticker4::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_5",
                        ImageSource.create(SmartTimeSticker5::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_6",
                        ImageSource.create(SmartTimeSticker6::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_7",
                        ImageSource.create(SmartTimeSticker7::class.java)
                    )
                )
            ),
            ImageStickerGroup(
                "imgly_smart_sticker_time_clock",
                arrayListOf(
                    ImageStickerAsset("imgly_smart_sticker_time_clock_0",
                        ImageSource.create(SmartTimeClockSticker0::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_clock_1",
                        ImageSource.create(SmartTimeClockSticker1::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_clock_2",
                        ImageSource.create(SmartTimeClockSticker2::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_time_clock_3",
                        ImageSource.create(SmartTimeClockSticker3::class.java)
                    )
                )
            ),
            ImageStickerGroup(
                "imgly_smart_sticker_weather_cloud",
                arrayListOf(
                    ImageStickerAsset("imgly_smart_sticker_weather_cloud_0",
                        ImageSource.create(SmartWeatherCloudSticker0::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weather_cloud_1",
                        ImageSource.create(SmartWeatherCloudSticker1::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weather_cloud_2",
                        ImageSource.create(SmartWeatherCloudSticker2::class.java)
                    )
                )
            ),
            ImageStickerGroup(
                "imgly_smart_sticker_weather_thermostat",
                arrayListOf(
                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_0",
                        ImageSource.create(SmartWeatherThermostatSticker0::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_1",
                        ImageSource.create(SmartWeatherThermostatSticker1::class.java)
                    ),
                    ImageStickerAsset("imgly_smart_sticker_weather_thermostat_2",
                        ImageSource.create(SmartWeatherThermostatSticker2::class.java)
                    )
                )
            )
        )
    }
}
