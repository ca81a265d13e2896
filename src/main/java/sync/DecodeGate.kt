package sync

/**
 * Tells a decoding loop whether it may decode and play. The flag is written by the controlling
 * thread and read by the loop, which waits on the gate while it has nothing to do.
 */
class DecodeGate(isOpen: Boolean) {
    private val lock = Object()

    @Volatile
    var isOpen: Boolean = isOpen
        set(value) = synchronized(lock) {
            field = value
            if (value) lock.notifyAll()
        }

    /** Waits until the gate is opened, at most [timeoutInMillis]. */
    fun awaitOpening(timeoutInMillis: Long) = synchronized(lock) { if (!isOpen) lock.wait(timeoutInMillis) }
}
