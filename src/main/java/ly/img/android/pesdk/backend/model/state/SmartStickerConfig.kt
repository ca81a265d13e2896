/*
 * Keeps the class of a weather provider and builds one instance of it lazily, with stateHandler as
 * its manager. refreshWeatherStickers goes through the layer list and asks each image sticker
 * layer that draws a SmartWeatherSticker to redraw.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings
import ly.img.android.pesdk.backend.smart.WeatherProvider
import ly.img.android.pesdk.backend.sticker_smart.SmartWeatherSticker
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.ThreadUtils

open class SmartStickerConfig @JvmOverloads constructor(parcel: Parcel? = null) :
    ImglySettings(parcel) {
    /**
     * Defaults to the WeatherProvider base class. When null, the lazy value yields null, so
     * weatherProvider is null and the start and stop calls do nothing.
     */
    private var weatherProviderClassValue: Class<out WeatherProvider>? by defaultProperty<SmartStickerConfig, Class<out WeatherProvider>?>(
        WeatherProvider::class.java,
        RevertStrategy.PRIMITIVE
    )

    private val weatherProviderLazy = LazyValue {
        // Built by reflection through the class's no-argument constructor.
        weatherProviderClassValue?.newInstance()?.apply {
            manager = stateHandler
        }
    }
    val weatherProvider: WeatherProvider?
        get() = weatherProviderLazy.value

    protected fun refreshWeatherStickers() {
        val layerList = obtainSettings(LayerListSettings::class.java)

        // The lock is held while iterating, but each notification is queued on the collector
        // thread instead of running inside the lock.
        layerList.withLayerListLock {
            for (item in layerList.layerSettingsList) {
                // Matches SmartWeatherSticker and its subclasses. A null drawClass gives null,
                // which is not true, so the layer is skipped.
                if (item is ImageStickerLayerSettings &&
                    item.currentSticker().stickerSource.drawClass?.let { SmartWeatherSticker::class.java.isAssignableFrom(it) } == true
                ) {
                    ThreadUtils.executeCollectorJobOnThread {
                        (item as ImageStickerLayerSettings).notifyConfigChanged()
                    }
                }
            }
        }
    }

    fun stopWeatherProvider() {
        weatherProvider?.refresh()
    }

    fun startWeatherProvider() {
        weatherProvider?.update()
    }

    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartStickerConfig> = object : Parcelable.Creator<SmartStickerConfig> {
            override fun createFromParcel(source: Parcel): SmartStickerConfig = SmartStickerConfig(source)
            override fun newArray(size: Int): Array<SmartStickerConfig?> = arrayOfNulls(size)
        }
    }
}
