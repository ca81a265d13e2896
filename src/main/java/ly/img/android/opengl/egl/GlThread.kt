package ly.img.android.opengl.egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.util.Log
import ly.img.android.opengl.canvas.BaseLayer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.LinkedBlockingQueue

/**
 * A thread that owns an EGL context (GLES 2) and runs queued events in it. Without a window
 * surface it draws into a 1x1 offscreen surface, so frame buffers work in both cases.
 */
open class GlThread(name: String = "GlThread") : Thread(name) {

    /**
     * Export work on this thread yields to the editor while true.
     */
    @Volatile
    var isLowPriority = false

    private val events = LinkedBlockingQueue<Runnable>()
    @Volatile
    private var running = true

    // Nullable, since without a real EGL (e.g. in tests) the no-display/no-surface constants are null.
    private var display: EGLDisplay? = null
    private var config: EGLConfig? = null
    private var context: EGLContext? = null
    private var offscreenSurface: EGLSurface? = null
    private var windowSurface: EGLSurface? = null

    private val tracked = Collections.newSetFromMap(WeakHashMap<BaseLayer, Boolean>())

    fun queueEvent(event: Runnable) {
        events.add(event)
    }

    internal fun track(layer: BaseLayer) {
        synchronized(tracked) { tracked.add(layer) }
    }

    /**
     * Ends the loop after the events queued before.
     */
    fun quit() = queueEvent { running = false }

    override fun run() {
        runningThread = this
        createContext()
        try {
            while (running) {
                val event = events.take()
                try {
                    event.run()
                } catch (e: Exception) {
                    Log.e("GlThread", "GL event failed", e)
                }
            }
        } finally {
            releaseContext()
            if (runningThread === this) runningThread = null
        }
    }

    private fun createContext() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(display, version, 0, version, 1)
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        EGL14.eglChooseConfig(
            display, intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT or EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
            ), 0, configs, 0, 1, count, 0
        )
        config = configs[0]
        context = EGL14.eglCreateContext(
            display, config, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        offscreenSurface = EGL14.eglCreatePbufferSurface(
            display, config, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0
        )
        makeCurrent()
    }

    /**
     * Makes the window surface current if one is attached, else the offscreen surface.
     */
    fun makeCurrent(): Boolean {
        val surface = windowSurface ?: offscreenSurface
        return EGL14.eglMakeCurrent(display, surface, surface, context)
    }

    /**
     * Draws into [surface] (a Surface or SurfaceHolder) from now on; null goes back offscreen.
     */
    fun setWindowSurface(surface: Any?) {
        windowSurface?.let {
            EGL14.eglMakeCurrent(display, offscreenSurface, offscreenSurface, context)
            EGL14.eglDestroySurface(display, it)
            windowSurface = null
        }
        if (surface != null) {
            windowSurface = EGL14.eglCreateWindowSurface(display, config, surface, intArrayOf(EGL14.EGL_NONE), 0)
                ?.takeIf { it != EGL14.EGL_NO_SURFACE }
        }
        makeCurrent()
    }

    val hasWindowSurface: Boolean
        get() = windowSurface != null

    fun swapBuffers() {
        windowSurface?.let { EGL14.eglSwapBuffers(display, it) }
    }

    /**
     * Releases every tracked object while the context is still current, then the context.
     */
    private fun releaseContext() {
        val layers = synchronized(tracked) { tracked.toList().also { tracked.clear() } }
        layers.forEach { it.releaseGlContext() }
        setWindowSurface(null)
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(display, offscreenSurface)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglTerminate(display)
    }

    companion object {
        /** The GL thread started last, while it runs. */
        @Volatile
        var runningThread: GlThread? = null
            private set

        @JvmStatic
        fun currentGlThread(): GlThread? = currentThread() as? GlThread
    }
}
