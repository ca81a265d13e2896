package ly.img.android.pesdk.backend.model.state.manager

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Parcel
import kotlin.reflect.KClass
import ly.img.android.EditorType
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState

/**
 * The live editor state: one instance per state class, the settings taken from its SettingsList,
 * the other states created here. Events the states report reach the objects registered here,
 * through their event tables, and the listeners added with [addEventCallback].
 */
class StateHandler(val context: Context?, private val settingsList: SettingsList) : SettingsContainer {

    /** Listener for events by name, see [addEventCallback]. */
    fun interface StateListener {
        fun onChanged(event: String, silent: Boolean)
    }

    /** Thrown when a context has no StateHandler. */
    class NotFoundException(message: String) : RuntimeException(message)

    private val stateModels = HashMap<Class<*>, StateModel>()
    private val eventDispatcher: EventDispatcher = ImglyEventDispatcher(this)
    private val callbackRegistry = CallbackRegistry()

    override val config: EditorType
        get() = settingsList.config

    /** The editor the state is for (photo or video). */
    val product: EditorType
        get() = config

    /**
     * The state of the given class, created and attached on the first request. Settings come from
     * the SettingsList; a class keyed to another (see [findRelatedClass]) gets that one's instance.
     * Plain states are kept in the SettingsList too, so settings that ask for one while they are
     * initialised there get the same instance.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : StateModel> getStateModel(stateClass: Class<T>): T {
        val key = findRelatedClass(stateClass)
        stateModels[key]?.let { return it as T }
        val model: StateModel = if (Settings::class.java.isAssignableFrom(stateClass)) {
            settingsList.getSettings(stateClass)
        } else {
            settingsList.getOrCreateSettings(stateClass)
        }
        // Stored before attaching, so lookups made by the attach hooks find this instance.
        stateModels[key] = model
        model.attachToStateHandler(this)
        return model as T
    }

    fun <T : StateModel> getStateModel(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    operator fun <T : StateModel> get(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    fun <T : StateModel> obtainSettings(stateClass: Class<T>): T = getStateModel(stateClass)

    fun <T : StateModel> obtainSettings(stateClass: KClass<T>): T = getStateModel(stateClass.java)

    inline fun <reified T : StateModel> obtainSettings(): T = getStateModel(T::class.java)

    override fun <T : Settings<*>> getSettings(settingsClass: Class<T>): T = getStateModel(settingsClass)

    override fun <T : StateModel> getSettingsFor(kotlinClass: KClass<T>): T = getStateModel(kotlinClass.java)

    @Suppress("UNCHECKED_CAST")
    fun getStateModelByName(className: String): StateModel =
        getStateModel(Class.forName(className) as Class<StateModel>)

    /** True if the state exists here or in the SettingsList; nothing is created. */
    fun hasStateModel(stateClass: Class<*>): Boolean {
        val key = findRelatedClass(stateClass)
        return synchronized(this) { stateModels.containsKey(key) } || settingsList.settingsByClass.containsKey(key)
    }

    /** Like [hasStateModel]; false for a class this build does not have. */
    fun hasStateModelByName(className: String): Boolean = try {
        hasStateModel(Class.forName(className))
    } catch (e: ClassNotFoundException) {
        false
    }

    override fun isFeatureSupported(feature: Feature): Boolean = config.hasFeature(feature)

    override fun resetSettings(settingsClass: Class<*>) = settingsList.resetSettings(settingsClass)

    /** Called by a state attaching itself: it is kept and receives its events from now on. */
    @Synchronized
    fun registerStateModel(model: StateModel) {
        stateModels[findRelatedClass(model.javaClass)] = model
        eventDispatcher.register(model)
    }

    @Synchronized
    fun unregisterStateModel(model: StateModel) {
        stateModels.remove(findRelatedClass(model.javaClass), model)
        eventDispatcher.unregister(model)
    }

    /** Sends a state's event to the registered objects and to the event callbacks. */
    fun notifyPropertyChanged(event: String, silent: Boolean) {
        eventDispatcher.fireEvent(event, silent)
        callbackRegistry.dispatch(event, silent)
    }

    /**
     * Registers an object for the events its class's event table names. Like [registerStateModel]
     * it holds this handler's lock around the dispatcher's, so the two are always taken in that
     * order: the object's init call asks this handler for states while the dispatcher's lock is
     * held, and a state created on another thread registers while this handler's lock is held.
     */
    @Synchronized
    fun register(obj: Any) = eventDispatcher.register(obj)

    @Synchronized
    fun unregister(obj: Any) = eventDispatcher.unregister(obj)

    /** The editor activity shows this state: it receives the events its event table names. */
    fun attachTo(activity: Activity) = register(activity)

    fun detachFrom(activity: Activity) = unregister(activity)

    /** True if the history [historyLevel] (0 the editor, 1 the open tool) holds changes to undo. */
    fun hasToolState(historyLevel: Int): Boolean = getStateModel(HistoryState::class.java).canUndo(historyLevel)

    /** Calls [callback] for the given events, for every event if none is given. */
    fun addEventCallback(callback: StateListener, vararg events: String) = callbackRegistry.register(callback, events)

    fun removeEventCallback(callback: StateListener) = callbackRegistry.unregister(callback)

    /** A copy of the settings, taken through a parcel. */
    fun createSettingsListDump(): SettingsList {
        val parcel = Parcel.obtain()
        try {
            settingsList.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return SettingsList.CREATOR.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    fun release() = settingsList.release()

    companion object {
        /**
         * Abstract settings and the class each editor uses for them. A request for the abstract
         * class or one of its subclasses gets the one instance, keyed by the abstract class.
         */
        private val editorClasses = mapOf(
            "ly.img.android.pesdk.backend.model.state.SaveSettings" to mapOf(
                EditorType.PESDK to "ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings",
                EditorType.VESDK to "ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings"
            )
        )

        /** The class to instantiate for [stateClass] in the given editor. */
        @JvmStatic
        fun resolveSettingsClass(config: EditorType, stateClass: Class<*>): Class<*> =
            editorClasses[stateClass.name]?.get(config)?.let { Class.forName(it) } ?: stateClass

        /** The class a state is kept under: the abstract settings class it belongs to, or itself. */
        @JvmStatic
        fun findRelatedClass(stateClass: Class<*>): Class<*> =
            generateSequence(stateClass) { it.superclass }.firstOrNull { it.name in editorClasses } ?: stateClass

        /** The StateHandler of the activity a view context belongs to. */
        @JvmStatic
        fun findInViewContext(context: Context?): StateHandler {
            var current: Context? = context
            while (current != null) {
                if (current is StateHandlerOwner2) return current.stateHandler
                current = (current as? ContextWrapper)?.baseContext
            }
            throw NotFoundException("No StateHandler found in context $context")
        }
    }
}
