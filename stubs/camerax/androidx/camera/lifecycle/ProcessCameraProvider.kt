// Stand-in for CameraX (androidx.camera:camera-lifecycle), which the build can't get: binds use cases
// to the simulated back or front camera (see androidx.camera.core.Camera) for a lifecycle; they are
// unbound when it is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor(private val context: Context) {

    private val cameras = HashMap<CameraSelector, Camera>()

    /**
     * Unlike CameraX, which throws IllegalStateException when this is called off the main thread,
     * this stub checks no thread, and neither do unbind and unbindAll.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        check(lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) { "Trying to bind to a destroyed lifecycle" }
        val camera = cameras.getOrPut(cameraSelector) { Camera(context, cameraSelector) }
        for (useCase in useCases) {
            val other = useCase.boundCamera
            check(other == null || other === camera) { "Use case already bound to a different camera" }
            require(useCase !is ImageCapture || useCase.selector == null || useCase.selector === cameraSelector) {
                "Use case was built for another camera"
            }
        }
        for (useCase in useCases) {
            if (camera.useCases.add(useCase)) useCase.bind(camera)
        }
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbind(*useCases)
        })
        return camera
    }

    fun unbind(vararg useCases: UseCase) {
        for (useCase in useCases) {
            useCase.boundCamera?.useCases?.remove(useCase)
            useCase.unbind()
        }
    }

    fun unbindAll() {
        for (camera in cameras.values) unbind(*camera.useCases.toTypedArray())
    }

    companion object {
        private var instance: ProcessCameraProvider? = null

        /** The provider of this process's application, ready at once (no camera service to connect to). */
        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
            val application = context.applicationContext
            val provider = synchronized(this) {
                instance?.takeIf { it.context === application } ?: ProcessCameraProvider(application).also { instance = it }
            }
            return CallbackToFutureAdapter.getFuture { completer ->
                completer.set(provider)
                "ProcessCameraProvider"
            }
        }
    }
}
