// Stand-in for React Native's ReactActivityDelegate (com.facebook.react, not served): starts the
// JavaScript app named by the activity from the application's ReactNativeHost when the activity is
// created, and gives back presses and the results of activities it started to the running app.
package com.facebook.react

import android.content.Intent
import android.os.Bundle

open class ReactActivityDelegate(private val activity: ReactActivity?, val mainComponentName: String?) {

    private val reactNativeHost: ReactNativeHost
        get() = (activity!!.application as ReactApplication).reactNativeHost

    open fun onCreate(savedInstanceState: Bundle?) {
        reactNativeHost.reactInstanceManager.startReactApplication(activity!!, mainComponentName)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onActivityResult(activity!!, requestCode, resultCode, data)
        }
    }

    /** True when the running app took the press. */
    open fun onBackPressed(): Boolean {
        if (!reactNativeHost.hasInstance()) return false
        reactNativeHost.reactInstanceManager.onBackPressed()
        return true
    }
}
