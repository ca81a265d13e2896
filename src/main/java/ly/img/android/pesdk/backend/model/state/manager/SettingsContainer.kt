package ly.img.android.pesdk.backend.model.state.manager

import kotlin.reflect.KClass
import ly.img.android.EditorType
import ly.img.android.Feature

/**
 * Holds the settings of one editor configuration and hands out one instance per settings class.
 */
interface SettingsContainer {
    val config: EditorType

    fun <T : Settings<*>> getSettings(settingsClass: Class<T>): T

    fun <T : StateModel> getSettingsFor(kotlinClass: KClass<T>): T

    fun isFeatureSupported(feature: Feature): Boolean

    fun resetSettings(settingsClass: Class<*>)
}
