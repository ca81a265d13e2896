/*
 * A surface view that draws the camera preview through a CameraRenderer built on the controller
 * from CameraController.getInstance. setPreview hands a CameraX Preview to the renderer with the
 * stored mirror flag, then notifies CameraState that the preview changed. Render requests go to
 * the GL thread, pause queues release of the GL context, and release frees the renderer.
 */
package ly.img.android.acs

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import androidx.camera.core.Preview
import ly.img.android.acs.opengl.renderer.CameraRenderer
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.views.abstracts.UiSurfaceView
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * A [UiSurfaceView] that shows the camera preview through a [CameraRenderer].
 * The preview can be set through [setPreview].
 *
 * @param context The view's context.
 * @param attrs Additional attributes for the view.
 */
class CameraPreviewView constructor(
  context: Context, attrs: AttributeSet? = null
) : UiSurfaceView(context, attrs), CameraView.Host, CameraRenderer.Listener {
  private var viewWidth: Int = 0
  private var viewHeight: Int = 0

  /**
   * setPreview passes this stored value back unchanged, so the preview stays mirrored.
   */
  private var mirrorPreview = true

  private val cameraController = CameraController.getInstance(context)

  protected val cameraRenderer = CameraRenderer(cameraController, this, stateHandler)

  /**
   * The method is synchronized, so the mirror flag, the renderer's preview and the CameraState
   * notification are updated together for each call.
   */
  @Synchronized
  private fun updateRenderer(preview: Preview, mirrorPreview: Boolean) {
    this.mirrorPreview = mirrorPreview
    cameraRenderer.setPreview(preview, mirrorPreview)

    stateHandler.getStateModel(CameraState::class).notifyPreviewChanged()
  }

  fun setPreview(preview: Preview) {
    updateRenderer(preview, mirrorPreview)
  }

  override fun hideUi() {
    setUiVisible(false)
  }

  override fun requestRender(): Boolean {
    cameraRenderer.requestRender(ThreadUtils.getGlThread())
    return true
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    viewWidth = w
    viewHeight = h
    super.onSizeChanged(w, h, oldw, oldh)
  }

  override fun pause() {
    // queueEvent runs the release on the view's GL thread, where the renderer's GL context lives.
    queueEvent { cameraRenderer.releaseGlContext() }
  }

  override fun release() {
    cameraRenderer.release()
  }


  override fun surfaceCreated(holder: SurfaceHolder) {
    super.surfaceCreated(holder)
  }
}
