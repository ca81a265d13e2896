package ly.img.android.acs

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.camera.core.ImageCaptureException

/**
 * The camera screen's frame for the live preview: it holds the preview surface, starts it and
 * pauses it with the screen.
 */
class CameraView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  private var host: Host? = null

  /**
   * Shows [preview] filling this view, in place of an earlier preview, which is released.
   */
  fun setPreview(preview: CameraPreviewView) {
    if (host === preview) return
    (host as? CameraPreviewView)?.let {
      it.release()
      removeView(it)
    }
    host = preview
    addView(preview, 0, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
  }

  /**
   * Shows the camera frames alone (no drawn UI over them) and asks for the first frame.
   */
  fun startPreview() {
    host?.apply {
      hideUi()
      requestRender()
    }
  }

  /**
   * The screen pauses: the preview lets go of its GL context.
   */
  fun onPause() {
    host?.pause()
  }

  /**
   * Who takes a picture: gives the output, hears of the saved picture or the failure.
   */
  interface Listener {
    fun outputUri(): Uri?

    fun onSaved(uri: Uri)

    fun onError(exception: ImageCaptureException)
  }

  /**
   * The preview surface a [CameraView] holds.
   */
  interface Host {
    fun hideUi()

    fun requestRender(): Boolean

    fun pause()

    fun release()
  }

  /**
   * A screen taking pictures: it makes the output synchronously and hears when the capture ended.
   */
  interface CaptureCallback : Listener {
    fun captureImageSync(): Uri?

    fun onCaptureFinished(outputUri: Uri?)

    fun onCameraError(exception: Exception?)

    override fun outputUri(): Uri? = captureImageSync()

    override fun onSaved(uri: Uri) = onCaptureFinished(uri)

    override fun onError(exception: ImageCaptureException) = onCameraError(exception)
  }
}
