package com.altanix.app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Hands the host the app's own modules: DataPassModule (sticker and pay-dialog data, the paywall
 * redirect) and SendEventModule (events to JavaScript).
 */
class PassDataPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(DataPassModule(reactContext), SendEventModule(reactContext))
}
