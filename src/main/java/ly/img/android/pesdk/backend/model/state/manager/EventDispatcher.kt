package ly.img.android.pesdk.backend.model.state.manager

/**
 * Delivers events to the objects registered with it, through the event tables of their classes.
 */
interface EventDispatcher {
    fun fireEvent(event: String, isRevert: Boolean)
    fun register(obj: Any)
    fun unregister(obj: Any)
}
