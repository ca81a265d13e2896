// Stand-in for React Native's ReactContextBaseJavaModule (com.facebook.react.bridge, not served): a
// native module that keeps the React context it was made for.
package com.facebook.react.bridge

abstract class ReactContextBaseJavaModule(private val reactContext: ReactApplicationContext?) : NativeModule {
    protected val reactApplicationContext: ReactApplicationContext
        get() = checkNotNull(reactContext) { "Module ${getName()} has no React context" }
}
