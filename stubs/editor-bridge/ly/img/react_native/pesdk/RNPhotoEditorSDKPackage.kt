// Stand-in for the editor's React Native bridge package for photos (not served): hands the host
// RNPhotoEditorSDKModule.
package ly.img.react_native.pesdk

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

class RNPhotoEditorSDKPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext) = listOf(RNPhotoEditorSDKModule(reactContext))
}
