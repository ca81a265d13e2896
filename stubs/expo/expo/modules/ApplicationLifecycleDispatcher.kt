// Stand-in for Expo's ApplicationLifecycleDispatcher (expo.modules, not served): hands the
// application's creation and configuration changes to the Expo modules that listen for them. The
// app links no Expo module here, so each call is logged only.
package expo.modules

import android.app.Application
import android.content.res.Configuration
import android.util.Log

object ApplicationLifecycleDispatcher {
    @JvmStatic
    fun onApplicationCreate(application: Application) {
        Log.i("Expo", "application created: ${application.javaClass.name}")
    }

    @JvmStatic
    fun onConfigurationChanged(application: Application, newConfig: Configuration) {
        Log.i("Expo", "configuration changed for ${application.javaClass.name}: $newConfig")
    }
}
