// Stand-in for React Native's DefaultReactNativeHost (com.facebook.react.defaults, not served): the
// ReactNativeHost an app subclasses, with its architecture and JavaScript engine switches.
package com.facebook.react.defaults

import android.app.Application
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost protected constructor(application: Application) : ReactNativeHost(application) {
    protected open val isNewArchEnabled: Boolean = false
    protected open val isHermesEnabled: Boolean? = true
}
