package common

/**
 * An object handed out by a pool. [recycle] gives it back; [reset] clears its state before it is
 * handed out again. [owner] is the scope ([ObjectPool3]) it is attached to, or null.
 */
interface ObjectPool {
    var owner: ObjectPool?

    fun reset()

    fun recycle()
}
