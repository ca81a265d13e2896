package ly.img.android.pesdk.backend.model

/**
 * The event table of one class: the callbacks per event name, by the thread they run on, and the
 * call made once when an object subscribes.
 */
interface EventAccessorInterface {
    val initCall: EventCallback
    /** Run on the thread that fires the event. */
    val synchronyCalls: Map<String, EventCallback>
    /** Posted to the main thread. */
    val mainThreadCalls: Map<String, EventCallback>
    /** Run off the main thread. */
    val workerThreadCalls: Map<String, EventCallback>

    fun interface EventCallback {
        fun call(caller: EventCaller, target: Any, isRevert: Boolean)
    }
}
