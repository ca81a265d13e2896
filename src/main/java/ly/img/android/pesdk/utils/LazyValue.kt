package ly.img.android.pesdk.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A value created on first use. [check] tells, for the current value, whether it must be created
 * anew; a replaced or released value is passed to [onRelease].
 */
class LazyValue<T>(
    private val check: ((T) -> Boolean)? = null,
    private val onRelease: ((T) -> Unit)? = null,
    private val onCreateValue: () -> T
) {
    private val lock = ReentrantLock()
    private var isCreated = false
    private var current: T? = null

    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = lock.withLock {
            if (isCreated && check?.invoke(current as T) == true) release()
            if (!isCreated) {
                current = onCreateValue()
                isCreated = true
            }
            current as T
        }

    /** Creates the value now, if it is not created yet. */
    fun create() {
        value
    }

    /** The value if it is created, else null; never creates it. */
    fun current(): T? = lock.withLock { current }

    /** The lock that guards creation and release. */
    fun lock(): ReentrantLock = lock

    /** Drops the value, passing it to [action] (default: the onRelease of the constructor); the next read creates it anew. */
    @Suppress("UNCHECKED_CAST")
    fun release(action: ((T) -> Unit)? = onRelease) = lock.withLock {
        if (isCreated) {
            val old = current as T
            isCreated = false
            current = null
            action?.invoke(old)
        }
    }
}
