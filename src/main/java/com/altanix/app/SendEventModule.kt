/*
 * React Native native module that emits a named event with a map payload to JavaScript through the
 * device event emitter.
 */
package com.altanix.app

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class SendEventModule(reactContext: ReactApplicationContext?) :
    ReactContextBaseJavaModule(reactContext) {
    /**
     * Emits on the context passed in here rather than the one given to the constructor; params may
     * be null.
     */
    fun sendEvent(reactContext: ReactContext, eventName: String, params: WritableMap?) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * The name under which React Native exposes this module.
     */
    override fun getName() = "SendEventModule"
}
