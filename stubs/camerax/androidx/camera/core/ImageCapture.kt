// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get: takes a picture with
// the bound simulated camera and writes it as JPEG to the given output.
package androidx.camera.core

import java.io.OutputStream
import java.util.concurrent.Executor

class ImageCapture private constructor(internal val selector: CameraSelector?) : UseCase() {

    private var flashMode = FLASH_MODE_OFF

    fun setFlashMode(flashMode: Int) {
        this.flashMode = flashMode
    }

    /** Writes the picture, then reports on [executor] whether it was saved. */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        val error = try {
            val camera = boundCamera
                ?: throw ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)
            camera.capture(flashMode, outputFileOptions.outputStream)
            null
        } catch (e: ImageCaptureException) {
            e
        }
        executor.execute {
            if (error == null) imageSavedCallback.onImageSaved(OutputFileResults()) else imageSavedCallback.onError(error)
        }
    }

    class Builder {
        private var selector: CameraSelector? = null

        /** The camera this capture is meant for; binding it to another one fails. */
        fun setCameraSelector(cameraSelector: CameraSelector): Builder = also { selector = cameraSelector }

        fun build() = ImageCapture(selector)
    }

    class OutputFileOptions private constructor(internal val outputStream: OutputStream) {
        class Builder(private val outputStream: OutputStream) {
            fun build() = OutputFileOptions(outputStream)
        }
    }

    /** The outcome of a saved picture (written to a stream, so it has no Uri of its own). */
    class OutputFileResults internal constructor()

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    companion object {
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2

        const val ERROR_FILE_IO = 1
        const val ERROR_CAMERA_CLOSED = 3
        const val ERROR_INVALID_CAMERA = 4
    }
}
