// Stand-in for CameraX (androidx.camera:camera-core), which the build can't get: a preview's request
// for a surface of the camera's size. The surface handed over gets the camera's frame (the solid
// scene it sees) and is given back through the result listener when the preview is unbound.
package androidx.camera.core

import android.util.Size
import android.view.Surface
import androidx.core.util.Consumer
import java.util.concurrent.Executor

class SurfaceRequest internal constructor(private val camera: Camera) {

    val resolution: Size = camera.resolution

    private var provided: Triple<Surface, Executor, Consumer<Result>>? = null
    private var finished = false

    class Result internal constructor(val surface: Surface)

    fun provideSurface(surface: Surface, executor: Executor, resultListener: Consumer<Result>) {
        if (finished) {
            executor.execute { resultListener.accept(Result(surface)) }
            return
        }
        provided = Triple(surface, executor, resultListener)
        if (camera.canOpen() && surface.isValid) {
            val canvas = surface.lockCanvas(null)
            canvas.drawColor(camera.sceneColor(false))
            surface.unlockCanvasAndPost(canvas)
        }
    }

    internal fun finish() {
        finished = true
        provided?.let { (surface, executor, listener) -> executor.execute { listener.accept(Result(surface)) } }
        provided = null
    }
}
