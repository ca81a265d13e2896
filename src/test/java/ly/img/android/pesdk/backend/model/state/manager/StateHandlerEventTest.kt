package ly.img.android.pesdk.backend.model.state.manager

import android.os.Looper
import generated.CallbackRegistry
import kotlin.concurrent.thread
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.EventAccessorInterface
import ly.img.android.pesdk.backend.model.EventAccessorInterface.EventCallback
import ly.img.android.pesdk.backend.model.state.CropMaskSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StateHandlerEventTest {

    /** Records the thread each of its table's callbacks ran on. */
    class RadiusWatcher {
        var syncThread: Thread? = null
        var mainThread: Thread? = null
        var workerThread: Thread? = null
        var sawEarlierEvent = false
    }

    /** The event table of RadiusWatcher, as the generator writes one. */
    class RadiusWatcherCalls : EventAccessorInterface {
        override val initCall = EventCallback { caller, target, _ ->
            (target as RadiusWatcher).sawEarlierEvent = caller.hasEvent("CropMaskSettings.RADIUS")
        }
        override val synchronyCalls = mapOf("CropMaskSettings.RADIUS" to EventCallback { _, t, _ -> (t as RadiusWatcher).syncThread = Thread.currentThread() })
        override val mainThreadCalls = mapOf("CropMaskSettings.RADIUS" to EventCallback { _, t, _ -> (t as RadiusWatcher).mainThread = Thread.currentThread() })
        override val workerThreadCalls = mapOf("CropMaskSettings.RADIUS" to EventCallback { _, t, _ -> (t as RadiusWatcher).workerThread = Thread.currentThread() })
    }

    @Test
    fun settingsChangeReachesTableCallbacksOnTheirThreads() {
        CallbackRegistry.eventAccessors[RadiusWatcher::class.java] = RadiusWatcherCalls()
        val handler = StateHandler(null, object : SettingsList(EditorType.PESDK) {})
        val watcher = RadiusWatcher().also { handler.register(it) }
        val mask = handler.getStateModel(CropMaskSettings::class.java)

        var firing: Thread? = null
        thread { firing = Thread.currentThread(); mask.radius = 12 }.join()

        assertEquals(firing, watcher.syncThread)
        assertEquals(firing, watcher.workerThread)
        assertNull(watcher.mainThread)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, watcher.mainThread)
        assertNotEquals(firing, watcher.mainThread)

        // A subscriber that comes later learns from its init call that the event already fired.
        val late = RadiusWatcher().also { handler.register(it) }
        assertTrue(late.sawEarlierEvent)
    }
}
