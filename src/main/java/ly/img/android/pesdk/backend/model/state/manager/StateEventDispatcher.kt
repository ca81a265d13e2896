/*
 * Fans one named state event out to three listener groups: before-listeners are called at once
 * inside dispatch, after-listeners through a worker task, and during-listeners through a task
 * posted to the main thread. Each deferred task is guarded by an atomic flag per group and
 * mainThread value. The flag is set when the task is queued and cleared when it starts, so a burst
 * of dispatch calls collapses into one deferred run per variant.
 */
package ly.img.android.pesdk.backend.model.state.manager

import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.pesdk.utils.EventList
import ly.img.android.pesdk.utils.ThreadUtils

class StateEventDispatcher(private val event: String) {

    private val beforeListeners = EventList<ObjectSubscription>()
    private val duringListeners = EventList<ObjectSubscription>()
    private val afterListeners = EventList<ObjectSubscription>()


    /**
     * Example of the flags at work: two dispatch(false) calls arrive before duringTask runs. The
     * first flips duringQueued to true and posts; the second finds it true and posts nothing, so
     * during-listeners run once.
     */
    private val duringQueued = AtomicBoolean(false)
    private val duringQueuedMain = AtomicBoolean(false)
    private val afterQueued = AtomicBoolean(false)
    private val afterQueuedMain = AtomicBoolean(false)

    fun addDuringListener(obj: ObjectSubscription) {
        duringListeners.add(obj)
    }

    fun addBeforeListener(obj: ObjectSubscription) {
        beforeListeners.add(obj)
    }

    fun addAfterListener(obj: ObjectSubscription) {
        afterListeners.add(obj)
    }

    fun dispatch(mainThread: Boolean) {
        beforeListeners.forEach {
            it.dispatchSync(event, mainThread)
        }
        if (mainThread) {
            if (afterQueuedMain.compareAndSet(false, true)) {
                // On the main thread the after task is handed to runInBackground. From any other
                // thread it runs inline, so after-listeners finish before the during task is even
                // posted.
                if (ThreadUtils.isMainThread()) {
                    afterMainTask.runInBackground()
                } else {
                    afterMainTask.run()
                }
            }
        } else if (afterQueued.compareAndSet(false, true)) {
            if (ThreadUtils.isMainThread()) {
                afterTask.runInBackground()
            } else {
                afterTask.run()
            }
        }

        if (mainThread) {
            if (duringQueuedMain.compareAndSet(false, true)) {
                ThreadUtils.postToMainThread(duringMainTask)
            }
        } else if (duringQueued.compareAndSet(false, true)) {
            ThreadUtils.postToMainThread(duringTask)
        }
    }

    fun dispatchDuring(mainThread: Boolean) {
        if (mainThread) {
            // The flag is cleared before the listeners are iterated, so a dispatch raised by a
            // listener inside this loop queues a fresh run instead of being dropped.
            duringQueuedMain.set(false)
        } else {
            duringQueued.set(false)
        }
        duringListeners.forEach {
            it.dispatchMain(event, mainThread)
        }
    }

    fun dispatchAfter(mainThread: Boolean) {
        if (mainThread) {
            afterQueuedMain.set(false)
        } else {
            afterQueued.set(false)
        }
        afterListeners.forEach {
            it.dispatchWorker(event, mainThread)
        }
    }


    private val duringTask: ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
        override fun run() = dispatchDuring(false)
    }

    private val duringMainTask: ThreadUtils.MainThreadRunnable = object : ThreadUtils.MainThreadRunnable() {
        override fun run() = dispatchDuring(true)
    }

    /**
     * Both worker tasks carry the same task name and differ only in the mainThread value passed to
     * dispatchAfter.
     */
    private val afterTask: ThreadUtils.WorkerThreadRunnable = object : ThreadUtils.Task("callWorkerEventsFromMainThread") {
        override fun run() = dispatchAfter(false)
    }

    private val afterMainTask: ThreadUtils.WorkerThreadRunnable = object : ThreadUtils.Task("callWorkerEventsFromMainThread") {
        override fun run() = dispatchAfter(true)
    }
}
