// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get: why a capture failed.
package androidx.camera.core

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
