/*
 * An EglSurfaceView that listens to its own SurfaceHolder, switching EGL on when the surface is
 * created and recording when it is destroyed. disableEgl is the other way to switch EGL off, and
 * it also invalidates the preview when the UI is drawn.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import java.util.concurrent.atomic.AtomicBoolean
import ly.img.android.opengl.egl.EglSurfaceView

abstract class UiSurfaceView constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : EglSurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    protected var willDrawUi = true
    /**
     * An atomic flag, so the value set by the surface callbacks is seen correctly from any thread.
     */
    private val destroyed = AtomicBoolean(false)

    init {
        uiDensity = resources.displayMetrics.density
        // A SurfaceView skips onDraw by default, and this call turns that skipping off.
        setWillNotDraw(false)
        // Without this registration the surfaceCreated and surfaceDestroyed callbacks below never
        // run.
        holder.addCallback(this)
    }

    //**********************************************************************************************
    // N. Drawing
    //**********************************************************************************************
    //region N. Drawing

    fun resetShowState() {
        showState.invalidatePreview()
    }

    // Turns EGL rendering off and, when the UI is drawn, resets the show state.
    fun disableEgl() {
        // Calls the EglSurfaceView implementation directly, skipping any subclass override of
        // setEglEnabled.
        super.setEglEnabled(false)
        if (willDrawUi) {
            resetShowState()
        }
    }
    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region // Surface change listener stuff
    ///////////////////////////////////////////////////////////////////////

    override fun surfaceCreated(holder: SurfaceHolder) {
        destroyed.set(false)
        // This is a virtual call, so any subclass override of setEglEnabled runs here.
        setEglEnabled(true)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        destroyed.set(true)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }
    //endregion
    ///////////////////////////////////////////////////////////////////////
}
