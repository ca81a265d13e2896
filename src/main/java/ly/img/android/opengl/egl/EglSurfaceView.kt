package ly.img.android.opengl.egl

import android.content.Context
import android.opengl.GLES20
import android.os.SystemClock
import android.util.AttributeSet
import android.view.SurfaceView
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.ThreadUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A SurfaceView drawn by its own [GlThread]: while EGL is enabled, each requested frame runs
 * [drawGlFrame] in the view's window surface, at most [frameRate] times a second. Attached to a
 * window it is registered with the editor's [StateHandler].
 */
abstract class EglSurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SurfaceView(context, attrs, defStyleAttr) {

    var uiDensity = 1f
    var frameRate = 60f

    val stateHandler: StateHandler =
        if (isInEditMode) StateHandler(context, object : SettingsList(EditorType.PESDK) {})
        else StateHandler.findInViewContext(context)

    val showState: EditorShowState by lazy { stateHandler.obtainSettings(EditorShowState::class.java) }

    var isAttachedToStateHandler = false
        private set

    @Volatile
    private var glThread: GlThread? = null
    @Volatile
    private var eglEnabled = false
    private var isOperatorReady = false
    private val renderQueued = AtomicBoolean(false)
    private var lastFrameTime = 0L

    /**
     * Starts drawing into the window surface (making the GL thread if needed) or stops it. While
     * [getAllowBackgroundRender] is true the thread keeps running without the window surface.
     */
    fun setEglEnabled(enabled: Boolean) {
        if (enabled == eglEnabled && (enabled || glThread == null)) return
        eglEnabled = enabled
        if (enabled) {
            val thread = glThread ?: GlThread("EglSurfaceView").also {
                it.start()
                glThread = it
            }
            val surface = holder.surface
            thread.queueEvent {
                thread.setWindowSurface(surface)
                isOperatorReady = false
            }
            requestRenderIfNeeded(true)
        } else {
            val thread = glThread ?: return
            thread.queueEvent { thread.setWindowSurface(null) }
            if (!getAllowBackgroundRender()) {
                thread.quit()
                glThread = null
            }
        }
    }

    /**
     * Makes what the frames are drawn with, in the GL context; false while it can not be made yet.
     */
    protected open fun initRoxOperator(): Boolean = true

    /**
     * Draws one frame, in the GL context.
     */
    protected open fun drawGlFrame() {}

    /**
     * True while frames are to be drawn without a window surface (an export in the background).
     */
    open fun getAllowBackgroundRender(): Boolean = false

    /**
     * Queues a frame unless one is queued; without [immediately] it waits for the frame rate.
     */
    open fun requestRenderIfNeeded(immediately: Boolean) {
        val thread = glThread ?: return
        if (!renderQueued.compareAndSet(false, true)) return
        thread.queueEvent {
            if (!immediately && frameRate > 0f) {
                val wait = lastFrameTime + (1000f / frameRate).toLong() - SystemClock.uptimeMillis()
                if (wait > 0) Thread.sleep(wait)
            }
            renderQueued.set(false)
            renderFrame(thread)
        }
    }

    private fun renderFrame(thread: GlThread) {
        if (!thread.hasWindowSurface && !getAllowBackgroundRender()) return
        thread.makeCurrent()
        if (!isOperatorReady) isOperatorReady = initRoxOperator()
        if (!isOperatorReady) return
        lastFrameTime = SystemClock.uptimeMillis()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(0, 0, width, height)
        drawGlFrame()
        thread.swapBuffers()
        // A view detached during a background render lets its thread go once that render is over.
        if (!eglEnabled && !getAllowBackgroundRender()) {
            ThreadUtils.runOnMainThread { if (!eglEnabled) setEglEnabled(false) }
        }
    }

    /**
     * Runs [event] on the GL thread, if there is one.
     */
    fun queueEvent(event: Runnable) {
        glThread?.queueEvent(event)
    }

    /**
     * Shows or hides what the view draws over the surface.
     */
    fun setUiVisible(visible: Boolean) {
        setWillNotDraw(!visible)
        postInvalidate()
    }

    /** Draws the UI over the surface again, from any thread. */
    fun updateOverlay() = postInvalidate()

    /** Draws the UI over the surface again, at once on the main thread. */
    fun refreshOverlay() = if (ThreadUtils.isMainThread()) invalidate() else postInvalidate()

    protected open fun onAttachStateHandler(stateHandler: StateHandler) {}

    protected open fun onDetachStateHandler(stateHandler: StateHandler) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isAttachedToStateHandler = true
        stateHandler.register(this)
        onAttachStateHandler(stateHandler)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onDetachStateHandler(stateHandler)
        stateHandler.unregister(this)
        isAttachedToStateHandler = false
        setEglEnabled(false)
    }
}
