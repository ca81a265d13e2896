/*
 * The main React Native activity, rendering the JavaScript component "main". In onStart it
 * installs hooks on the photo and video editor modules. The open hooks apply sticker payment using
 * the shared unpaid-sticker map. The export hook limits the video export size to fit 3840×2160 in
 * either orientation. Its companion object holds the state that DataPassModule writes into: the
 * sticker map, the popup data and the paywall redirect flag.
 */
package com.altanix.app

import android.content.Intent
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import geometry.CropRect
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import java.util.HashMap
import kotlin.math.min
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.VideoEditorSaveSettings
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule
import ly.img.react_native.vesdk.RNVideoEditorSDKModule

class MainActivity : ReactActivity() {
    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return ReactActivityDelegateWrapper(
            this,
            false,
            object : DefaultReactActivityDelegate(
                this,
                mainComponentName,
                fabricEnabled
            ) {}
        )
    }

    /**
     * On API 30 and below, back sends the task to the background instead of finishing. It falls
     * back to the default only when moveTaskToBack returns false.
     */
    override fun invokeDefaultOnBackPressed() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            if (!moveTaskToBack(false)) {
                super.invokeDefaultOnBackPressed()
            }
            return
        }

        super.invokeDefaultOnBackPressed()
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String {
        return "main"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme);
        // Passing null means the superclass never restores saved instance state.
        super.onCreate(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This keeps getIntent returning the newest intent instead of the one that created the
        // activity.
        setIntent(intent)
    }

    /**
     * The closures are stored on static fields of the editor modules and reassigned on every
     * start, before super.onStart runs.
     */
    override fun onStart() {
        RNPhotoEditorSDKModule.editorWillOpenClosure =
            { settingsList -> PaidStickerToolPanel.enableStickerPayment(settingsList, unpaidStickerMapGlobal) }
        RNVideoEditorSDKModule.editorWillOpenClosure =
            { settingsList -> PaidStickerToolPanel.enableStickerPayment(settingsList, unpaidStickerMapGlobal) }
        RNVideoEditorSDKModule.editorWillExportClosure = { stateHandler ->
            if (stateHandler.config === EditorType.VESDK) {
                val showState: EditorShowState =
                    stateHandler.getStateModel(EditorShowState::class.java)
                val saveSettings: VideoEditorSaveSettings =
                    stateHandler.getStateModel(VideoEditorSaveSettings::class.java)
                val cropRect: RectF = showState.getCropRectFromSettings(CropRect.obtain())
                var newWidth: Int = Math.round(cropRect.width())
                var newHeight: Int = Math.round(cropRect.height())
                // The ratio is computed from the rounded crop size and used to rescale the other
                // side after capping.
                val aspectRatio = newWidth.toFloat() / newHeight

                // Landscape: width is capped at 3840, then height at 2160. For example, a
                // 4000×3000 crop (ratio 1.333) becomes 3840×2880, and then 2880×2160.
                if (newWidth > newHeight) {
                    newWidth = min(newWidth, MAX_VIDEO_WIDTH)
                    newHeight = Math.round(newWidth / aspectRatio)
                    if (newHeight > MAX_VIDEO_HEIGHT) {
                        newHeight = MAX_VIDEO_HEIGHT
                        newWidth = Math.round(newHeight * aspectRatio)
                    }
                } else {
                    // Portrait or square: the long side (height) is capped at 3840 and width at
                    // 2160. For example, 2000×5000 (ratio 0.4) becomes 1536×3840.
                    newHeight = min(newHeight, MAX_VIDEO_WIDTH)
                    newWidth = Math.round(newHeight * aspectRatio)
                    if (newWidth > MAX_VIDEO_HEIGHT) {
                        newWidth = MAX_VIDEO_HEIGHT
                        newHeight = Math.round(newWidth / aspectRatio)
                    }
                }

                saveSettings.exportSize = ImageSize(newWidth, newHeight)
            }
        }
        super.onStart()
    }

    companion object {
        /**
         * Both the redirectToPaywall setter and updateRedirectToPaywall write this same backing
         * field.
         */
        private var _redirectToPaywall = false // private field
        var redirectToPaywall: Boolean
            get() = _redirectToPaywall
            set(value) {
                _redirectToPaywall = value
            }

        private const val MAX_VIDEO_WIDTH = 3840 // Maximum width supported
        private const val MAX_VIDEO_HEIGHT = 2160 // Maximum height supported

        fun updateRedirectToPaywall(value: Boolean) {
            _redirectToPaywall = value
        }

        /**
         * This map is shared between DataPassModule, which fills it, and the editor-open closures,
         * which read it.
         */
        var unpaidStickerMapGlobal: HashMap<String, String> =
            HashMap()

        /**
         * DataPassModule.sendPopUpDataToMainActivity fills this instance through setAll.
         */
        var popUpDataInstance: PopupData = PopupData()
    }
}
