// Stand-in for the shared part of the editor's React Native bridge modules (an npm package of the
// editor's maker, not served). present() builds the editor's SettingsList for the image or video,
// applies the configuration (ConfigLoader) and the serialization (IMGLYFileReader), lets the app
// change it (editorWillOpenClosure) and opens the editor; when the editor's export starts, its
// state goes to editorWillExportClosure; when the editor comes back, the promise gets the exported
// file, or null when the editor was closed without one.
package ly.img.react_native.shared

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReadableMap
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.SettingsListLauncher
import ly.img.android.sdk.config.ConfigLoader
import ly.img.android.serializer._3.IMGLYFileReader
import org.json.JSONObject

abstract class EditorBridgeModule(reactContext: ReactApplicationContext, private val editorType: EditorType) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    private val requestCode = editorType.ordinal + 29064
    private var pending: Promise? = null
    private var exportWatch: Application.ActivityLifecycleCallbacks? = null

    protected abstract val willOpen: (SettingsList) -> Unit
    protected abstract val willExport: (StateHandler) -> Unit

    /** "image" or "video": the key of the exported file in the answer. */
    protected abstract val resultKey: String

    init {
        reactContext.addActivityEventListener(this)
    }

    protected fun openEditor(source: String, configuration: ReadableMap?, serialization: ReadableMap?, promise: Promise) {
        val activity = reactApplicationContext.currentActivity
            ?: return promise.reject("E_ACTIVITY_DOES_NOT_EXIST", "No activity to open the editor from")
        val settingsList = object : SettingsList(editorType) {}
        (settingsList.getSettingsFor(LoadSettings::class) as LoadSettings).sourceUri = ConfigLoader.parseUri(source)
        @Suppress("UNCHECKED_CAST")
        configuration?.let { ConfigLoader.readFrom(it.toHashMap() as Map<String, Any>).applyOn(settingsList) }
        serialization?.let { IMGLYFileReader(settingsList).readJson(JSONObject(it.toHashMap()).toString()) }
        // The editor registers its default panels as its class initializes: that comes first, so
        // the panels the app registers as the editor opens replace them.
        Class.forName(EditorActivity::class.java.name, true, EditorActivity::class.java.classLoader)
        willOpen(settingsList)
        pending = promise
        watchExport(activity.application)
        SettingsListLauncher(activity).setSettingsList(settingsList).startForResult(activity, requestCode)
    }

    /** Hands the state of the editor this module opens to [willExport] when its export starts. */
    private fun watchExport(application: Application) {
        exportWatch?.let(application::unregisterActivityLifecycleCallbacks)
        exportWatch = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                val stateHandler = try {
                    StateHandler.findInViewContext(activity)
                } catch (e: StateHandler.NotFoundException) {
                    return
                }
                stateHandler.addEventCallback({ _, _ -> willExport(stateHandler) }, "EditorSaveState.EXPORT_START")
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }.also(application::registerActivityLifecycleCallbacks)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != this.requestCode) return
        val promise = pending ?: return
        pending = null
        exportWatch?.let(activity.application::unregisterActivityLifecycleCallbacks)
        exportWatch = null
        val file = if (resultCode == Activity.RESULT_OK && data != null) EditorSDKResult(data).getResultUri() else null
        promise.resolve(file?.let { Arguments.createMap().apply { putString(resultKey, it.toString()) } })
    }
}
