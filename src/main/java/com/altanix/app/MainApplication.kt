/*
 * The Application entry point. It builds a React Native host wrapped in Expo's
 * ReactNativeHostWrapper, with developer support and the new architecture off and Hermes on.
 * PassDataPackage is appended to the autolinked package list. Application creation and
 * configuration changes are forwarded to Expo's lifecycle dispatcher, so Expo modules receive the
 * same callbacks.
 */
package com.altanix.app

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.modules.i18nmanager.I18nUtil
import com.facebook.soloader.SoLoader
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper

open class MainApplication : Application(), ReactApplication {
    override val reactNativeHost: ReactNativeHost = ReactNativeHostWrapper(
        this,
        object : DefaultReactNativeHost(this) {
            override fun getPackages(): MutableList<ReactPackage> {
                // PackageList supplies the autolinked packages; the manual package is added to
                // that same mutable list.
                val packages = PackageList(this).packages
                // Packages that cannot be autolinked yet can be added manually here, for example:
                packages.add(PassDataPackage())
                return packages
            }

            override fun getJSMainModuleName(): String {
                return ".expo/.virtual-metro-entry"
            }

            override fun getUseDeveloperSupport(): Boolean {
                return false
            }

            override val isNewArchEnabled: Boolean = false
            override val isHermesEnabled: Boolean = true
        })

    /**
     * The getter calls createReactHost on every access instead of caching a result.
     */
    override val reactHost: ReactHost
        get() = ReactNativeHostWrapper.createReactHost(
            applicationContext,
            reactNativeHost
        )

    override fun onCreate() {
        super.onCreate()
        // Layout stays left-to-right even under right-to-left locales.
        I18nUtil.getInstance().allowRTL(this, false);
        SoLoader.init(this, false)
        SoLoader.init(this, false)
        SoLoader.init(this, false)
        // Runs after native library loading, so Expo modules see the application only once
        // SoLoader is initialised.
        ApplicationLifecycleDispatcher.onApplicationCreate(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
    }
}
