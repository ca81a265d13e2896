// Stand-in for React Native's PackageList (com.facebook.react), which autolinking generates at build
// time from the app's npm packages with native code: the packages linked into this app (the
// editor's photo and video bridges).
package com.facebook.react

import ly.img.react_native.pesdk.RNPhotoEditorSDKPackage
import ly.img.react_native.vesdk.RNVideoEditorSDKPackage

@Suppress("UNUSED_PARAMETER")
class PackageList(reactNativeHost: ReactNativeHost) {
    val packages: ArrayList<ReactPackage>
        get() = arrayListOf(RNPhotoEditorSDKPackage(), RNVideoEditorSDKPackage())
}
