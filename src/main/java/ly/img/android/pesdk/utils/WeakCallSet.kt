package ly.img.android.pesdk.utils

import java.lang.ref.WeakReference

/**
 * A set of callbacks held weakly: a callback nobody else holds any more drops out. Iteration runs
 * over a snapshot, so callbacks may add or remove while being called.
 */
open class WeakCallSet<T : Any> : Iterable<T> {
    private val refs = ArrayList<WeakReference<T>>()

    /** Adds [callback] once; adding it again has no effect. */
    @Synchronized
    fun add(callback: T) {
        refs.removeAll { it.get() == null }
        if (refs.none { it.get() === callback }) refs.add(WeakReference(callback))
    }

    @Synchronized
    fun remove(callback: T) {
        refs.removeAll { it.get().let { held -> held == null || held === callback } }
    }

    @Synchronized
    override fun iterator(): Iterator<T> = refs.mapNotNull { it.get() }.iterator()
}
