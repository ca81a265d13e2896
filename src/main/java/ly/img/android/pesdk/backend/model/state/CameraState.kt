package ly.img.android.pesdk.backend.model.state

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import cameraconfig.CameraFacing
import cameraconfig.FlashMode
import ly.img.android.pesdk.backend.model.state.manager.ImglyState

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
     * [resultUri]. Below Android 10 that needs the write-storage permission: without it only
     * [onPermissionMissing] runs.
     */
    fun captureImage(activity: Activity, onPermissionMissing: () -> Unit, onReady: () -> Unit) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            onPermissionMissing()
            return
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
            }
        }
        resultUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        onReady()
    }

    /**
     * The picture was handed on; the next capture starts afresh.
     */
    fun resetCapture() {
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
