// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get: the preview use case.
// Bound to a camera it asks its surface provider for a surface of the camera's size and streams the
// camera's frames into it.
package androidx.camera.core

import java.util.concurrent.Executor

class Preview private constructor(val targetRotation: Int) : UseCase() {

    private var surfaceProvider: SurfaceProvider? = null
    private var providerExecutor: Executor? = null
    private var request: SurfaceRequest? = null

    fun interface SurfaceProvider {
        fun onSurfaceRequested(request: SurfaceRequest)
    }

    /** Where the frames go; a bound preview asks the new provider for a surface at once. */
    fun setSurfaceProvider(executor: Executor, surfaceProvider: SurfaceProvider?) {
        request?.finish()
        request = null
        this.surfaceProvider = surfaceProvider
        providerExecutor = executor
        boundCamera?.let { requestSurface(it) }
    }

    override fun onBound(camera: Camera) = requestSurface(camera)

    override fun onUnbound() {
        request?.finish()
        request = null
    }

    private fun requestSurface(camera: Camera) {
        val provider = surfaceProvider ?: return
        val executor = providerExecutor ?: return
        val newRequest = SurfaceRequest(camera)
        request = newRequest
        executor.execute { provider.onSurfaceRequested(newRequest) }
    }

    class Builder {
        private var targetRotation = android.view.Surface.ROTATION_0

        fun setTargetRotation(rotation: Int): Builder = also { targetRotation = rotation }

        fun build() = Preview(targetRotation)
    }
}
