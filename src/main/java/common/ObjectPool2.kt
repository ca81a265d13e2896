package common

import java.util.Collections
import java.util.IdentityHashMap

/**
 * A pool of at most [maxSize] free objects of one type; [factory] makes a new one when none is
 * free. The last object recycled is the next one handed out. A recycled object is reset and
 * detached from its owner; recycling it twice keeps it in the pool once.
 */
open class ObjectPool2<T : ObjectPool>(private val maxSize: Int, private val factory: () -> T) {
    private val free = ArrayList<T>()
    private val freeSet: MutableSet<T> = Collections.newSetFromMap(IdentityHashMap())

    fun obtain(): T = synchronized(free) {
        free.removeLastOrNull()?.also { freeSet.remove(it) }
    } ?: factory()

    fun recycle(obj: T) {
        obj.reset()
        obj.owner = null
        synchronized(free) {
            if (free.size < maxSize && freeSet.add(obj)) free.add(obj)
        }
    }

    /**
     * Called from the finalizer of an object that was never recycled: the pool takes it back.
     */
    fun onFinalize(obj: T) = recycle(obj)
}
