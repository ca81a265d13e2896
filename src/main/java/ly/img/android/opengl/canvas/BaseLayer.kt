package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread

/**
 * Base of everything that keeps state inside a GL context. An instance made on a [GlThread] is
 * tracked by it, and when that thread gives up its context it calls [releaseGlContext] on every
 * tracked instance still alive.
 */
abstract class BaseLayer {

    @Volatile
    var isReleased = false
        private set

    init {
        GlThread.currentGlThread()?.track(this)
    }

    /**
     * Drops what this object holds in the GL context; runs on the GL thread.
     */
    open fun onRelease() {}

    /**
     * Called when a released object is taken into use again.
     */
    open fun onRebound() {}

    fun releaseGlContext() {
        isReleased = true
        onRelease()
    }

    /**
     * Marks a released object as in use again and tells it through [onRebound].
     */
    protected fun reboundIfReleased() {
        if (isReleased) {
            isReleased = false
            onRebound()
        }
    }
}
