// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get: the base of the use
// cases a ProcessCameraProvider binds to a simulated camera.
package androidx.camera.core

abstract class UseCase internal constructor() {
    /** The camera this use case is bound to, null while unbound. */
    internal var boundCamera: Camera? = null
        private set

    internal fun bind(camera: Camera) {
        boundCamera = camera
        onBound(camera)
    }

    internal fun unbind() {
        if (boundCamera != null) {
            boundCamera = null
            onUnbound()
        }
    }

    internal open fun onBound(camera: Camera) {}

    internal open fun onUnbound() {}
}
