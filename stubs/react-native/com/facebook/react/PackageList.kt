// Stand-in for React Native's PackageList (com.facebook.react), which autolinking generates at build
// time from the app's npm packages with native code: the packages linked into this app.
package com.facebook.react

@Suppress("UNUSED_PARAMETER")
class PackageList(reactNativeHost: ReactNativeHost) {
    val packages: ArrayList<ReactPackage>
        get() = arrayListOf()
}
