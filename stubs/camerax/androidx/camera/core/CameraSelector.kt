// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get: picks the back or
// the front lens of the simulated camera.
package androidx.camera.core

class CameraSelector private constructor(internal val isFront: Boolean) {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(false)

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(true)
    }
}
