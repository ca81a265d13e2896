/*
 * Keeps a map from event name to StateListeners so dispatch can notify only the matching ones; a
 * listener registered with no events is stored under the null key and hears every event. A
 * read-write lock lets dispatches run together while register and unregister run alone.
 */
package ly.img.android.pesdk.backend.model.state.manager

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

class CallbackRegistry {
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    private val eventListeners = mutableMapOf<String?, MutableList<StateHandler.StateListener>>()
    private val callbackEvents = mutableMapOf<StateHandler.StateListener, Array<out String>>()

    fun register(callback: StateHandler.StateListener, events: Array<out String>) = lock.write {
        callbackEvents[callback] = events

        if (events.isNotEmpty()) {
            events.forEach {
                eventListeners.getOrPut(it) { mutableListOf() } += callback
            }
        } else {
            eventListeners.getOrPut(null) { mutableListOf() }.add(callback)
        }
    }

    fun unregister(callback: StateHandler.StateListener) = lock.write {
        // The stored event array decides which lists to clean; an unknown callback yields null, so
        // only the null-key list is searched.
        val events = callbackEvents.remove(callback)
        if (events != null && events.isNotEmpty()) {
            events.forEach { it ->
                eventListeners[it]?.remove(callback)
            }
        } else {
            eventListeners[null]?.remove(callback)
        }
    }

    fun dispatch(event: String, silent: Boolean) = lock.read {
        eventListeners[null]?.forEach { it.onChanged(event, silent) }
        eventListeners[event]?.forEach { it.onChanged(event, silent) }
    }

}
