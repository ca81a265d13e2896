// Stand-in for Expo's ReactNativeHostWrapper (expo.modules, not served): the app's ReactNativeHost
// seen through Expo, which hands on the wrapped host's packages and settings.
package expo.modules

import android.app.Application
import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class ReactNativeHostWrapper(application: Application, private val host: ReactNativeHost) : ReactNativeHost(application) {

    override fun getPackages(): MutableList<ReactPackage> = host.getPackages()

    override fun getJSMainModuleName(): String = host.getJSMainModuleName()

    override fun getUseDeveloperSupport(): Boolean = host.getUseDeveloperSupport()

    companion object {
        /** The host of the new architecture; with it off, it reaches the context [reactNativeHost] runs. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun createReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost = object : ReactHost {
            override val currentReactContext
                get() = if (reactNativeHost.hasInstance()) reactNativeHost.reactInstanceManager.currentReactContext else null
        }
    }
}
