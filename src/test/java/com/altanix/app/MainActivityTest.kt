/*
 * Builds MainActivity and calls DataPassModule methods through JavaModuleWrapper the way the
 * bundle would. The tests then check the values kept on MainActivity's companion (the unpaid
 * sticker map, the pop-up data and the paywall flag) and the events recorded in
 * reactContext.emittedEvents. Listener counting decides when a raised paywall flag becomes an
 * ImglyRedirect event. One test forces SDK_INT to check how back is handled on that level.
 */
package com.altanix.app

import android.os.Build
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaModuleWrapper
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The app started as the host starts it; the tests call its modules as the JavaScript bundle does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MainApplication::class)
class MainActivityTest {
    /**
     * A new instance per test, so each test sets up its own activity and React context.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val reactContext = (activity.application as ReactApplication).reactHost!!.currentReactContext!!

    private fun call(method: String, vararg arguments: Any?) =
        JavaModuleWrapper(reactContext.getNativeModule("DataPassModule")!!).invoke(method, arguments.toList())

    @Test
    fun stickerMapFromJavaScriptTakesStringsOnly() {
        // Both values are strings, so the map is stored exactly as given.
        call("sendDataToMainActivity", mapOf("heart" to "love_pack", "star" to "gold_pack"))
        assertEquals(mapOf("heart" to "love_pack", "star" to "gold_pack"), MainActivity.unpaidStickerMapGlobal)

        // A number is refused and the map stays as it was; null clears it.
        assertThrows(IllegalArgumentException::class.java) { call("sendDataToMainActivity", mapOf("moon" to 3)) }
        // The refused call left the earlier keys in place.
        assertEquals(setOf("heart", "star"), MainActivity.unpaidStickerMapGlobal.keys)
        call("sendDataToMainActivity", null)
        assertTrue(MainActivity.unpaidStickerMapGlobal.isEmpty())
    }

    @Test
    fun popUpTextsFromJavaScript() {
        call("sendPopUpDataToMainActivity", "Go premium", "Every sticker", "Start free trial", "file:///seal.png", true)
        val popUp = MainActivity.popUpDataInstance
        assertEquals(listOf("Go premium", "Every sticker", "Start free trial", "file:///seal.png"),
            listOf(popUp.title, popUp.description, popUp.buttonTitle, popUp.imageUri))
        assertTrue(popUp.isFreeTrial)
    }

    @Test
    fun lastRemoveListenersAfterThePaywallFlagRedirects() {
        // Two listeners are added, so the count is 2 before any removal.
        call("addListener", "ImglyRedirect")
        call("addListener", "Analytics")
        MainActivity.updateRedirectToPaywall(true)
        // The count drops from 2 to 1. No event is emitted while a listener remains, even though
        // the flag is raised.
        call("removeListeners", 1.0)
        assertTrue(reactContext.emittedEvents.isEmpty())

        // The count reaches 0 with the flag raised, which emits one ImglyRedirect event with
        // navigate set to "paywall". The count is passed as a Double, as numbers arrive from
        // JavaScript.
        call("removeListeners", 1.0)
        val (name, data) = reactContext.emittedEvents.single()
        assertEquals("ImglyRedirect", name)
        assertEquals("paywall", (data as ReadableMap).getString("navigate"))
    }

    @Test
    fun aFlagRaisedBeforeTheFirstListenerDoesNotRedirect() {
        // The flag is raised before any listener exists. Adding one and removing it again emits
        // nothing.
        MainActivity.updateRedirectToPaywall(true)
        call("addListener", "ImglyRedirect")
        call("removeListeners", 1.0)
        assertTrue(reactContext.emittedEvents.isEmpty())
    }

    @Test
    fun backOnApi30MovesTheTaskBack() {
        val sdk = Build.VERSION.SDK_INT
        // Forces SDK_INT to R (API 30). The finally block puts the real value back even if
        // onBackPressed throws, so later code in the process sees the true level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            activity.onBackPressed()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // On this level back moves the task to the background instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)
    }
}
