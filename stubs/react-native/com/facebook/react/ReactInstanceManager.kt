// Stand-in for React Native's ReactInstanceManager (com.facebook.react, not served). It creates the
// React context with the modules of every package when the app starts; the JavaScript side is
// whoever calls the modules through JavaModuleWrapper (a test, or the example runner), and what
// native code sends to JavaScript is printed and kept by the context.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactInstanceManager internal constructor(
    private val application: Application,
    private val packages: List<ReactPackage>,
    private val jsMainModuleName: String,
    private val useDeveloperSupport: Boolean
) {
    var currentReactContext: ReactApplicationContext? = null
        private set

    private var activity: ReactActivity? = null

    fun startReactApplication(activity: ReactActivity, appKey: String?) {
        this.activity = activity
        val context = currentReactContext ?: ReactApplicationContext(application).also { context ->
            context.initialize(packages.flatMap { it.createNativeModules(context) })
            currentReactContext = context
        }
        context.currentActivity = activity
        val bundle = if (useDeveloperSupport) "dev server: $jsMainModuleName" else "assets/index.android.bundle"
        println("app $appKey started ($bundle), modules ${context.nativeModuleNames}")
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        currentReactContext?.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Back goes to JavaScript as hardwareBackPress. The stand-in's bundle registers no back handler,
     * so the press comes straight back to the activity's default, as BackHandler does then.
     */
    fun onBackPressed() {
        currentReactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit("hardwareBackPress", null)
        activity?.invokeDefaultOnBackPressed()
    }
}
