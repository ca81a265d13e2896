/*
 * A React Native native module through which JavaScript writes sticker-payment and popup data into
 * MainActivity's companion state. It also counts JavaScript event subscriptions. While at least
 * one is active, it keeps the React context in a static field and clears the paywall redirect
 * flag. When the count drops back to zero, it emits a paywall redirect event if that flag has been
 * set in the meantime.
 */
package com.altanix.app

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import java.util.HashMap

class DataPassModule(reactContext: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return "DataPassModule"
    }

    /**
     * The first addListener (count 0 to 1) stores the context and resets the redirect flag. For
     * example, two addListener calls followed by removeListeners(2) bring the count back to 0,
     * which clears the context and checks the flag.
     */
    private var listenerCount = 0
    @ReactMethod
    fun addListener(eventName: String) {
        if (listenerCount == 0) {
            DataPassModule.Companion.rContext = reactApplicationContext
            MainActivity.updateRedirectToPaywall(false)
        }
        listenerCount += 1
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        listenerCount -= count
        if (listenerCount == 0) {
            DataPassModule.Companion.rContext = null
            // The event is sent as "ImglyRedirect" with navigate=paywall, and only when the count
            // reaches exactly zero.
            if (MainActivity.redirectToPaywall) {
                val dataForEvent = Arguments.createMap()
                dataForEvent.putString("navigate", "paywall")
                val eventModule = SendEventModule(reactApplicationContext)
                eventModule.sendEvent(reactApplicationContext, "ImglyRedirect", dataForEvent)
            }
        }
    }

    @ReactMethod
    fun sendDataToMainActivity(data: ReadableMap?) {
        // A null argument empties the shared map in place. A non-null argument replaces it with a
        // new map, and the editor-open closure reads whichever map is current when it runs.
        if (data == null) {
            MainActivity.Companion.unpaidStickerMapGlobal.clear()
        } else {
            val dataMap = HashMap<String, String>()
            toHashMap(data, dataMap)
            MainActivity.Companion.unpaidStickerMapGlobal = dataMap
        }
    }

    @ReactMethod
    fun sendPopUpDataToMainActivity(
        title: String?,
        description: String?,
        buttonTitle: String?,
        file_path: String?,
        hasFreeTrial: Boolean
    ) {
        MainActivity.Companion.popUpDataInstance.setAll(
            title,
            description,
            buttonTitle,
            file_path,
            hasFreeTrial
        )
    }

    /**
     * Only string values are copied, and a null string is skipped. Any other value type throws
     * partway through the loop. Because sendDataToMainActivity fills a fresh map and assigns it
     * only afterwards, a throw leaves the shared map unchanged.
     */
    fun toHashMap(map: ReadableMap?, hashMap: HashMap<String, String>) {
        val iterator = map!!.keySetIterator()
        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            when (map.getType(key)) {
                ReadableType.String -> {
                    // Null string values are skipped
                    val string = map.getString(key)
                    if (string != null) {
                        hashMap[key!!] = string
                    }
                }
                else -> throw IllegalArgumentException("Could not convert object with key: $key.")
            }
        }
    }

    companion object {
        var rContext: ReactApplicationContext? = null
    }
}
