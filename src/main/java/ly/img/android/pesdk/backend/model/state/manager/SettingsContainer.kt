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

    /**
     * A new settings object of [settingsClass] (a layer, say) made with the constructor that takes
     * [args], belonging to this container; it is not kept here until it is added somewhere.
     */
    fun <T : StateModel> createSettings(settingsClass: Class<T>, vararg args: Any?): T {
        val constructor = settingsClass.constructors.firstOrNull { constructor ->
            constructor.parameterTypes.size == args.size && constructor.parameterTypes.indices.all { i ->
                args[i] == null || boxed(constructor.parameterTypes[i]).isInstance(args[i])
            }
        } ?: throw IllegalArgumentException("${settingsClass.name} has no constructor for ${args.map { it?.javaClass?.name }}")
        @Suppress("UNCHECKED_CAST")
        return (constructor.newInstance(*args) as T).also { it.attachToList(this) }
    }

    private fun boxed(type: Class<*>): Class<*> = if (type.isPrimitive) type.kotlin.javaObjectType else type
}

/** The container's state of class [T], created on the first request. */
inline fun <reified T : StateModel> SettingsContainer.obtainSettings(): T = getSettingsFor(T::class)
