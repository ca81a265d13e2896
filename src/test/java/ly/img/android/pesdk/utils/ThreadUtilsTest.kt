/*
 * Exercises the ThreadUtils main-thread helpers, the Task background runner and TimeOutObject. The
 * main looper here runs posted work only when the test idles it. The first test shows that
 * runOnMainThread runs inline on the test's main thread but posts when called from a worker, and
 * that syncWithMainThread makes the worker wait for a value computed on main. The second shows
 * that repeated starts of a running Task collapse into one rerun. The third shows that
 * TimeOutObject restarts its delay on each post and delivers only the last object.
 */
package ly.img.android.pesdk.utils

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ThreadUtilsTest {
    /**
     * The shadow lets the test run queued main-thread work on demand, including work delayed by a
     * set time.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    fun mainThreadCallsRunAtOnceOnMainAndArePostedFromWorkers() {
        var ranAtOnce = false
        // The test itself runs on the main thread, so the block runs before the call returns.
        ThreadUtils.runOnMainThread { ranAtOnce = true }
        assertTrue(ranAtOnce)

        var posted = false
        ThreadUtils.postToMainThread { posted = true }
        // postToMainThread only queues the block, even when called on main, so it has not run
        // until the looper idles.
        assertFalse(posted)
        mainLooper.idle()
        assertTrue(posted)

        // From a worker, runOnMainThread posts, and syncWithMainThread waits for the main thread's result.
        val onMain = AtomicInteger()
        val done = CountDownLatch(1)
        var result = 0
        object : ThreadUtils.Task("worker") {
            override fun run() {
                ThreadUtils.assertBackgroundThread()
                // The counter rises only if the posted block really runs on main.
                ThreadUtils.runOnMainThread { if (ThreadUtils.isMainThread()) onMain.incrementAndGet() }
                result = ThreadUtils.syncWithMainThread { if (ThreadUtils.isMainThread()) 42 else -1 }
                done.countDown()
            }
        }.runInBackground()
        // The worker blocks in syncWithMainThread until main runs its block, so the test must keep
        // idling the looper while it waits; otherwise the latch would never be released.
        while (!done.await(10, TimeUnit.MILLISECONDS)) mainLooper.idle()
        // Runs anything still queued so that both main-thread blocks have finished before the
        // assertions.
        mainLooper.idle()
        assertEquals(42, result)
        assertEquals(1, onMain.get())
    }

    @Test
    fun taskStartedWhileRunningRunsOnceMoreAfterwards() {
        val runs = AtomicInteger()
        val release = CountDownLatch(1)
        val finished = CountDownLatch(2)
        val task = object : ThreadUtils.Task("rerun") {
            override fun run() {
                // Only the first run waits for release, which keeps it busy while the test starts
                // the task again.
                if (runs.incrementAndGet() == 1) release.await()
                finished.countDown()
            }
        }
        task.runInBackground()
        // Spins until the first run has begun, so the next two starts land while it is running.
        while (runs.get() == 0) Thread.sleep(1)
        // Two starts during the first run collapse into one more run.
        task.runInBackground()
        task.runInBackground()
        release.countDown()
        // Two countdowns mean two completed runs.
        assertTrue(finished.await(2, TimeUnit.SECONDS))
        // The pause leaves time for any third run to start and be counted.
        Thread.sleep(50)
        assertEquals(2, runs.get())
    }

    @Test
    fun timeOutObjectCallsBackOnceWithTheLastObject() {
        val received = ArrayList<Any?>()
        val timeOut = TimeOutObject<String>().setCallback(object : TimeOutObject.Callback {
            override fun onTimeout(obj: Any?) {
                received.add(obj)
            }
        })
        // "first" is due at 100 ms.
        timeOut.post(100, "first")
        mainLooper.idleFor(60, TimeUnit.MILLISECONDS)
        // At 60 ms this post restarts the delay, so "second" is now due at 160 ms and "first" is
        // never delivered.
        timeOut.post(100, "second")
        mainLooper.idleFor(60, TimeUnit.MILLISECONDS)
        // At 120 ms nothing is due yet.
        assertTrue(received.isEmpty())
        mainLooper.idleFor(60, TimeUnit.MILLISECONDS)
        // At 180 ms the one pending object, "second", has arrived.
        assertEquals(listOf<Any?>("second"), received)
    }
}
