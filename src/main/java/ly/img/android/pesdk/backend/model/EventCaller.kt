package ly.img.android.pesdk.backend.model

import ly.img.android.pesdk.backend.model.state.manager.StateModel

/**
 * What an event table sees of the subscription it is called through.
 */
interface EventCaller {
    /** The state of the given class from the subscription's StateHandler. */
    fun <T : StateModel> getStateModel(stateClass: Class<T>): T

    /** True if the event was fired before the subscription was made. */
    fun hasEvent(event: String): Boolean

    /** Calls the callback with the subscribed object once delayInMillis passed without a newer call for it. */
    fun schedule(delayInMillis: Int, rawObject: Any, callback: RawCallback)

    fun interface RawCallback {
        fun call(caller: EventCaller, target: Any)
    }
}
