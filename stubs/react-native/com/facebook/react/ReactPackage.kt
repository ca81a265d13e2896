// Stand-in for React Native's ReactPackage (com.facebook.react, not served): hands the host the
// native modules JavaScript can call.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}
