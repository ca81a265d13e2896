package ly.img.android.opengl.canvas

import ly.img.android.opengl.egl.GlThread

/**
 * Runs work in a GL context when no view offers one, e.g. an export without editor screen.
 */
object GlNode {
    private var headlessThread: GlThread? = null

    /**
     * Runs [runnable] at once when called on a GL thread, else queues it on a shared offscreen GL
     * thread, started on first use.
     */
    @JvmStatic
    fun runOnGlThread(runnable: Runnable) {
        val current = GlThread.currentGlThread()
        if (current != null) {
            runnable.run()
            return
        }
        synchronized(this) {
            headlessThread?.takeIf { it.isAlive } ?: GlThread("HeadlessGlThread").also {
                it.start()
                headlessThread = it
            }
        }.queueEvent(runnable)
    }
}
