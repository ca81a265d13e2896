// Stand-in for React Native's DeviceEventManagerModule (com.facebook.react.modules.core, not served):
// its RCTDeviceEventEmitter is the JavaScript module native code emits device events through.
package com.facebook.react.modules.core

class DeviceEventManagerModule private constructor() {
    interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
