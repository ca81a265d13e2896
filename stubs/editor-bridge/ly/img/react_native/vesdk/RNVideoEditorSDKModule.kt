// Stand-in for the editor's React Native bridge module for videos (an npm package of the editor's
// maker, not served): JavaScript's RNVideoEditorSDK.present(video, configuration, serialization)
// opens the video editor and answers with the exported video; the app's closures run as the editor
// opens and as its export starts.
package ly.img.react_native.vesdk

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.react_native.shared.EditorBridgeModule

class RNVideoEditorSDKModule(reactContext: ReactApplicationContext) : EditorBridgeModule(reactContext, EditorType.VESDK) {
    override fun getName() = "RNVideoEditorSDK"

    override val willOpen get() = editorWillOpenClosure
    override val willExport get() = editorWillExportClosure
    override val resultKey = "video"

    @ReactMethod
    fun present(video: String, configuration: ReadableMap?, serialization: ReadableMap?, promise: Promise) =
        openEditor(video, configuration, serialization, promise)

    companion object {
        @JvmStatic
        var editorWillOpenClosure: (settingsList: SettingsList) -> Unit = {}

        @JvmStatic
        var editorWillExportClosure: (stateHandler: StateHandler) -> Unit = {}
    }
}
