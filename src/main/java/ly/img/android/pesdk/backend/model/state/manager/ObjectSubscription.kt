package ly.img.android.pesdk.backend.model.state.manager

import ly.img.android.pesdk.backend.model.EventAccessorInterface
import ly.img.android.pesdk.backend.model.EventCaller
import ly.img.android.pesdk.utils.TimeOutObject
import delegates.weakReference

/**
 * ObjectSubscription which connects a subscribed object with its event callbacks.
 *
 * It allows to call the callbacks for the predefined events.
 */
class ObjectSubscription(
        obj: Any,
        accessorInterface: EventAccessorInterface,
        /**
         * Events which are handled as init events.
         */
        private val initStates: HashSet<String>,
        private var stateHandler: StateHandler
) : EventCaller, TimeOutObject.Callback {

    /**
     * The held reference to the target
     */
    private var instance: Any? by weakReference(obj)

    /**
     * One TimeOutObject per callback, so repeated calls for the same callback reuse it.
     */
    private val callbackTimeouts = hashMapOf<EventCaller.RawCallback, TimeOutObject<EventCaller.RawCallback>>()

    private val synchronyCalls = accessorInterface.synchronyCalls
    private val mainThreadCalls = accessorInterface.mainThreadCalls
    private val workerThreadCalls = accessorInterface.workerThreadCalls

    /**
     * If the target is still held, the init callback fires once, right away, non-silently.
     */
    init {
        instance?.apply {
            accessorInterface.initCall.call(this@ObjectSubscription, this, false)
        }
    }

    /**
     * @return true if the event is an init event.
     */
    override fun hasEvent(event: String): Boolean = initStates.contains(event)

    /**
     * Only RawCallback objects are posted to the timeouts, so the cast holds.
     */
    override fun onTimeout(obj: Any?) = callRaw(obj as EventCaller.RawCallback)

    override fun schedule(delayInMillis: Int, rawObject: Any, callback: EventCaller.RawCallback) {
        val timeOutObject = callbackTimeouts.getOrPut(callback) {
            TimeOutObject<EventCaller.RawCallback>().setCallback(this)
        }

        timeOutObject.post(delayInMillis, callback)
    }

    /**
     * @return the state object of the given class from the state handler
     * @see StateHandler.getStateModel
     */
    override fun <T : StateModel> getStateModel(stateClass: Class<T>): T {
        return stateHandler.getStateModel(stateClass)
    }

    /**
     * Call only main thread callbacks.
     *
     * @param event  the calling state (or event)
     * @param silent passed on to the callback
     * @return false if the target is no longer held, true otherwise
     */
    fun dispatchMain(event: String, silent: Boolean): Boolean {
        // Returns false only when a callback exists for the event but the weakly held target is
        // gone. An event with no callback returns true.
        mainThreadCalls[event]?.apply {
            instance?.apply {
                call(this@ObjectSubscription, this@apply, silent)
            } ?: return false
        }
        return true
    }


    /**
     * Call only synchronised callbacks.
     *
     * @param event  the calling state (or event)
     * @param silent passed on to the callback
     * @return false if the target is no longer held, true otherwise
     */
    fun dispatchSync(event: String, silent: Boolean): Boolean {
        synchronyCalls[event]?.apply {
            instance?.apply {
                call(this@ObjectSubscription, this@apply, silent)
            } ?: return false
        }
        return true
    }

    /**
     * Call only worker thread callbacks.
     *
     * @param event  the calling state (or event)
     * @param silent passed on to the callback
     * @return false if the target is no longer held, true otherwise
     */
    fun dispatchWorker(event: String, silent: Boolean): Boolean {
        workerThreadCalls[event]?.apply {
            instance?.apply {
                call(this@ObjectSubscription, this@apply, silent)
            } ?: return false
        }
        return true
    }

    public fun callRaw(rawCallback: EventCaller.RawCallback) {
        // Does nothing if the target has been collected.
        instance?.apply { rawCallback.call(this@ObjectSubscription, this) } ?: return
    }

    /**
     * Clears the reference to the held target.
     */
    fun clearInstance() {
        instance = null
    }
}
