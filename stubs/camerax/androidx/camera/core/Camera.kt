// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get. There is no camera
// device: the simulated camera "sees" an evenly lit grey scene (a little warmer through the front
// lens) and delivers it as solid frames and pictures of its sensor size, brighter when the flash
// fires. Without the CAMERA permission the device cannot be opened, as on a phone.
package androidx.camera.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.io.OutputStream

class Camera internal constructor(private val context: Context, internal val selector: CameraSelector) {

    /** The sensor's output size: the back camera has the larger sensor. */
    internal val resolution: Size = if (selector.isFront) Size(1280, 960) else Size(1600, 1200)

    /** Use cases bound to this camera at the moment. */
    internal val useCases = LinkedHashSet<UseCase>()

    val cameraControl: CameraControl = CameraControl()

    internal fun canOpen(): Boolean =
        context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** The colour the camera sees now: the scene, lit by the flash if it fires (the front lens has none). */
    internal fun sceneColor(flashFires: Boolean): Int {
        val light = if (flashFires && !selector.isFront) 1.6f else 1f
        fun channel(value: Int) = (value * light).toInt().coerceAtMost(255)
        return if (selector.isFront) Color.rgb(channel(120), channel(104), channel(96))
        else Color.rgb(channel(96), channel(96), channel(96))
    }

    /** Takes a picture as JPEG into [output]; throws if the camera is unusable or the write fails. */
    internal fun capture(flashMode: Int, output: OutputStream) {
        if (!canOpen()) {
            throw ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "Camera permission not granted", null)
        }
        // In automatic mode the flash fires when the scene is dim, which the grey scene is.
        val dim = Color.luminance(sceneColor(false)) < 0.25f
        val fires = flashMode == ImageCapture.FLASH_MODE_ON || (flashMode == ImageCapture.FLASH_MODE_AUTO && dim)
        val picture = Bitmap.createBitmap(resolution.width, resolution.height, Bitmap.Config.ARGB_8888)
        picture.eraseColor(sceneColor(fires))
        try {
            output.use {
                if (!picture.compress(Bitmap.CompressFormat.JPEG, 90, it)) throw java.io.IOException("JPEG encoding failed")
            }
        } catch (e: java.io.IOException) {
            throw ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Writing the picture failed", e)
        } finally {
            picture.recycle()
        }
    }

    inner class CameraControl internal constructor() {
        /** The fixed-focus lens is always sharp; the focus fails only while the camera is not in use. */
        fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
            CallbackToFutureAdapter.getFuture { completer ->
                if (useCases.isEmpty() || !canOpen()) completer.setException(IllegalStateException("Camera is not active"))
                else completer.set(FocusMeteringResult(true))
                "startFocusAndMetering"
            }
    }
}
