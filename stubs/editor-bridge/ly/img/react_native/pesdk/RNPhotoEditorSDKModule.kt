// Stand-in for the editor's React Native bridge module for photos (an npm package of the editor's
// maker, not served): JavaScript's RNPhotoEditorSDK.present(image, configuration, serialization)
// opens the photo editor and answers with the exported image; the app's closures run as the editor
// opens and as its export starts.
package ly.img.react_native.pesdk

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.react_native.shared.EditorBridgeModule

class RNPhotoEditorSDKModule(reactContext: ReactApplicationContext) : EditorBridgeModule(reactContext, EditorType.PESDK) {
    override fun getName() = "RNPhotoEditorSDK"

    override val willOpen get() = editorWillOpenClosure
    override val willExport get() = editorWillExportClosure
    override val resultKey = "image"

    @ReactMethod
    fun present(image: String, configuration: ReadableMap?, serialization: ReadableMap?, promise: Promise) =
        openEditor(image, configuration, serialization, promise)

    companion object {
        @JvmStatic
        var editorWillOpenClosure: (settingsList: SettingsList) -> Unit = {}

        @JvmStatic
        var editorWillExportClosure: (stateHandler: StateHandler) -> Unit = {}
    }
}
