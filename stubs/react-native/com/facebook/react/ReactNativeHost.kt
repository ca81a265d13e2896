// Stand-in for React Native's ReactNativeHost (com.facebook.react, not served): holds the app's
// packages and makes, once, the ReactInstanceManager that creates their modules.
package com.facebook.react

import android.app.Application

abstract class ReactNativeHost protected constructor(val application: Application) {
    private var instanceManager: ReactInstanceManager? = null

    val reactInstanceManager: ReactInstanceManager
        get() = instanceManager
            ?: ReactInstanceManager(application, getPackages(), getJSMainModuleName(), getUseDeveloperSupport())
                .also { instanceManager = it }

    fun hasInstance(): Boolean = instanceManager != null

    abstract fun getPackages(): MutableList<ReactPackage>

    abstract fun getJSMainModuleName(): String

    /** On: the bundle comes from the dev server; off: the bundle shipped in the app's assets. */
    abstract fun getUseDeveloperSupport(): Boolean
}
