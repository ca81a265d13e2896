package ly.img.android.pesdk.backend.model.state

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import cameraconfig.CameraFacing
import cameraconfig.FlashMode
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.MediaUtils

/**
 * The state of the camera screen: the camera and flash in use, the picture being taken and the
 * open filter list.
 */
open class CameraState : ImglyState() {

    private var cameraFacing = CameraFacing.BACK
    private var flashModeSetting = FlashMode.AUTO

    /**
     * The entry the picture being taken is written to; null outside a capture.
     */
    var resultUri: Uri? = null
        private set

    /**
     * True while the filter list of the camera screen is open.
     */
    var isFilterPanelOpen: Boolean = false
        private set

    fun getCameraFacing(): CameraFacing = cameraFacing

    fun setCameraFacing(facing: CameraFacing) {
        if (cameraFacing != facing) {
            cameraFacing = facing
            markChanged("CameraState.CAMERA_FACING")
        }
    }

    fun getFlashModeSetting(): FlashMode = flashModeSetting

    fun setFlashModeSetting(mode: FlashMode) {
        if (flashModeSetting != mode) {
            flashModeSetting = mode
            markChanged("CameraState.FLASH_MODE")
        }
    }

    /**
     * The shutter was pressed; a picture is about to be taken.
     */
    fun beginCapture() {
        resultUri = null
        markChanged("CameraState.CAPTURE_STARTED")
    }

    /**
     * Makes the picture's entry in the device's photos and then calls [onReady], with the entry in
     * [resultUri] (null if it could not be made). Below Android 10 that needs the write-storage
     * permission: without it only [onPermissionMissing] runs.
     */
    fun captureImage(activity: Activity, onPermissionMissing: () -> Unit, onReady: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            onPermissionMissing()
            return
        }
        MediaUtils.requestOutputUri(activity, ExportFormat.IMAGE_JPEG, "Camera", "IMG_${System.currentTimeMillis()}") {
            resultUri = it
            onReady()
        }
    }

    /**
     * The picture was written and handed on: it is shown in the device's photos, and the next
     * capture starts afresh.
     */
    fun resetCapture() {
        resultUri?.let { MediaUtils.notifyMediaScanner(it) }
        resultUri = null
        markChanged("CameraState.CAPTURE_DONE")
    }

    /**
     * The capture or the gallery pick ended without an image.
     */
    fun cancelCapture() {
        resultUri = null
        markChanged("CameraState.CAPTURE_CANCELED")
    }

    /**
     * The gallery picker was opened in place of the camera.
     */
    fun onGalleryOpened() {
        markChanged("CameraState.GALLERY_OPENED")
    }

    fun startFilterPanel() {
        isFilterPanelOpen = true
        markChanged("CameraState.FILTER_PANEL")
    }

    fun stopFilterPanel() {
        isFilterPanelOpen = false
        markChanged("CameraState.FILTER_PANEL")
    }

    /**
     * The preview the camera draws into was replaced.
     */
    fun notifyPreviewChanged() {
        markChanged("CameraState.PREVIEW_CHANGED")
    }
}
