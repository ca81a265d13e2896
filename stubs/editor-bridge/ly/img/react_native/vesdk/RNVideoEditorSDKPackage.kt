// Stand-in for the editor's React Native bridge package for videos (not served): hands the host
// RNVideoEditorSDKModule.
package ly.img.react_native.vesdk

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class RNVideoEditorSDKPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext) = listOf(RNVideoEditorSDKModule(reactContext))
}
