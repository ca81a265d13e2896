package ly.img.android.pesdk.backend.smart

import androidx.annotation.Keep
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * Supplies the weather information and the temperature unit shown by weather stickers.
 */
abstract class WeatherProvider @Keep constructor() {
    /**
     * This stays null until assigned; nothing in this class sets it.
     */
    var manager: StateHandler? = null

    /**
     * Returns the current weather information.
     *
     * @return The weatherInfo
     */
    abstract val weatherInfo: WeatherInfo?
    /**
     * Returns the temperature unit.
     *
     * @return The enum temperature value of a fixed unit
     */
    abstract val temperatureUnit: TemperatureUnit

    /**
     * Update the current weatherInfo Information
     */
    abstract fun update()

    abstract fun refresh()

    /**
     * Base type of the weather information.
     */
    abstract class WeatherInfo

    /**
     * SmartWeatherSticker maps every value to a display suffix.
     */
    enum class TemperatureUnit {
        Fahrenheit, Celsius, Kelvin
    }

    companion object
}
