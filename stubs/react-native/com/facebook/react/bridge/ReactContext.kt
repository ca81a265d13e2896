// Stand-in for React Native's ReactContext (com.facebook.react.bridge, not served): the context of a
// running JavaScript app. It holds the app's native modules by name and gives native code the
// JavaScript modules it sends to; the stand-in's JavaScript side prints each event it receives and
// keeps it in emittedEvents. Results of activities started from the app's activity go to the
// modules listening for them.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.json.JSONObject

open class ReactContext(base: Context) : ContextWrapper(base) {
    private val nativeModules = LinkedHashMap<String, NativeModule>()

    /** The events native code emitted to JavaScript, in order: name and data. */
    val emittedEvents = mutableListOf<Pair<String, Any?>>()

    var currentActivity: Activity? = null

    val nativeModuleNames: Set<String>
        get() = nativeModules.keys

    internal fun initialize(modules: List<NativeModule>) {
        modules.forEach { nativeModules[it.getName()] = it }
    }

    fun getNativeModule(moduleName: String): NativeModule? = nativeModules[moduleName]

    private val activityEventListeners = mutableListOf<ActivityEventListener>()

    fun addActivityEventListener(listener: ActivityEventListener) {
        activityEventListeners += listener
    }

    internal fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        activityEventListeners.toList().forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
    }

    private val eventEmitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        override fun emit(eventName: String, data: Any?) {
            emittedEvents += eventName to data
            println("event $eventName ${if (data is ReadableMap) JSONObject(data.toHashMap()) else data}")
        }
    }

    fun <T> getJSModule(jsInterface: Class<T>): T = when (jsInterface) {
        DeviceEventManagerModule.RCTDeviceEventEmitter::class.java -> jsInterface.cast(eventEmitter)
        else -> throw IllegalArgumentException("No JavaScript module ${jsInterface.name} in this app")
    }
}
