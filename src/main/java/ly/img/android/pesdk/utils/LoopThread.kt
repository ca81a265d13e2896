package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** What a loop running on a [LoopThread] sees of its thread. */
interface LoopState {
    /** True until the thread is finished. */
    val isRunning: Boolean

    /** While the thread is paused, waits up to [timeoutInMillis], or until resumed or finished. */
    fun waitIfPaused(timeoutInMillis: Long)
}

/** A thread that runs [loop] once; the loop runs while [isRunning] and ends after [onFinished]. */
class LoopThread(name: String, private val loop: (LoopState) -> Unit) : Thread(name), LoopState {
    private val lock = ReentrantLock()
    private val wake = lock.newCondition()

    @Volatile
    override var isRunning = true
        private set

    @Volatile
    var isPaused = false
        set(value) = lock.withLock {
            field = value
            wake.signalAll()
        }

    override fun run() = loop(this)

    override fun waitIfPaused(timeoutInMillis: Long) = lock.withLock {
        if (isPaused && isRunning) wake.await(timeoutInMillis, TimeUnit.MILLISECONDS)
        Unit
    }

    /** Ends the loop: [isRunning] turns false and a waiting loop wakes up. */
    fun onFinished() = lock.withLock {
        isRunning = false
        wake.signalAll()
    }
}
