package ly.img.android.pesdk.utils

import android.os.Handler
import android.os.Looper
import ly.img.android.opengl.egl.GlThread
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Runs work on the main thread (the main [Looper]) or on background worker threads.
 */
object ThreadUtils {
    private val workers: ExecutorService = Executors.newCachedThreadPool { Thread(it, "ImglyWorker").apply { isDaemon = true } }
    private val collector: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "ImglyCollector").apply { isDaemon = true } }

    /** The task whose run() the current worker thread is in, until it finished or called [notifyTaskFinished]. */
    private val currentTask = ThreadLocal<Task?>()

    private fun mainHandler() = Handler(Looper.getMainLooper())

    /** A runnable meant for the main thread, see [runOnMainThread] and [postToMainThread]. */
    abstract class MainThreadRunnable : Runnable

    /** A runnable meant for a background thread. */
    abstract class WorkerThreadRunnable : Runnable {
        abstract fun runInBackground()
    }

    /**
     * A background task. Started again while queued it stays queued once; started while running it
     * runs once more after the current run, so one task never runs on two threads at a time.
     */
    abstract class Task @JvmOverloads constructor(name: String? = null) : WorkerThreadRunnable() {
        val name: String = name ?: javaClass.name
        private val state = AtomicInteger(IDLE)

        override fun runInBackground() {
            while (true) {
                when (state.get()) {
                    IDLE -> if (state.compareAndSet(IDLE, QUEUED)) return workers.execute(::runQueued)
                    RUNNING -> if (state.compareAndSet(RUNNING, RERUN)) return
                    else -> return
                }
            }
        }

        private fun runQueued() {
            state.set(RUNNING)
            currentTask.set(this)
            val thread = Thread.currentThread()
            val threadName = thread.name
            thread.name = name
            try {
                run()
            } finally {
                thread.name = threadName
                if (currentTask.get() === this) finished()
            }
        }

        internal fun finished() {
            currentTask.set(null)
            if (!state.compareAndSet(RUNNING, IDLE) && state.compareAndSet(RERUN, QUEUED)) {
                workers.execute(::runQueued)
            }
        }

        private companion object {
            const val IDLE = 0
            const val QUEUED = 1
            const val RUNNING = 2
            const val RERUN = 3
        }
    }

    /** Hands a result from one thread to another: [result] blocks after [start] until a result is set. */
    class ResultJob {
        private val lock = ReentrantLock()
        private val done = lock.newCondition()
        private var hasResult = true
        private var value: Any? = null

        fun start() = lock.withLock {
            hasResult = false
            value = null
        }

        var result: Any?
            get() = lock.withLock {
                while (!hasResult) done.await()
                value
            }
            set(result) = lock.withLock {
                value = result
                hasResult = true
                done.signalAll()
            }
    }

    /** A reusable latch: [await] blocks until [signal] was called since the last [reset]. */
    class Sync {
        private val lock = ReentrantLock()
        private val signaled = lock.newCondition()
        private var isSignaled = false

        fun signal() = lock.withLock {
            isSignaled = true
            signaled.signalAll()
        }

        fun await() = lock.withLock {
            while (!isSignaled) signaled.await()
        }

        fun reset() = lock.withLock { isSignaled = false }
    }

    /** The GL thread that renders now, if one runs. */
    @JvmStatic
    fun getGlThread(): GlThread? = GlThread.runningThread

    @JvmStatic
    fun isMainThread(): Boolean = Looper.getMainLooper().thread === Thread.currentThread()

    /** Runs [runnable] at once on the main thread, or posts it there from any other thread. */
    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        if (isMainThread()) runnable.run() else mainHandler().post(runnable)
    }

    /** Always posts [runnable] to the main thread, also from the main thread itself. */
    @JvmStatic
    fun postToMainThread(runnable: Runnable) {
        mainHandler().post(runnable)
    }

    /** Runs [block] on the main thread and waits for its result; on the main thread it runs at once. */
    @JvmStatic
    fun <T> syncWithMainThread(block: () -> T): T {
        if (isMainThread()) return block()
        val future = FutureTask(block)
        mainHandler().post(future)
        try {
            return future.get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    /** Queues [runnable] on a worker thread; a [WorkerThreadRunnable] queues itself. */
    @JvmStatic
    fun runInBackground(runnable: Runnable) {
        if (runnable is WorkerThreadRunnable) runnable.runInBackground() else workers.execute(runnable)
    }

    /** Queues [job] on the collector thread, which runs its jobs one after another in order. */
    @JvmStatic
    fun executeCollectorJobOnThread(job: () -> Unit) {
        collector.execute(job)
    }

    /**
     * Called inside a running [Task]: the task counts as finished from here on, so starting it again
     * queues a new run at once instead of after the current one.
     */
    @JvmStatic
    fun notifyTaskFinished() {
        currentTask.get()?.finished()
    }

    /** @throws IllegalStateException on the main thread. */
    @JvmStatic
    fun assertBackgroundThread() {
        check(!isMainThread()) { "This must not be called on the main thread" }
    }
}
