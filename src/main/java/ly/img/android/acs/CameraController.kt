/*
 * Wraps CameraX for one preview and one-shot still captures. bindUseCases binds a Preview to a
 * lifecycle and remembers it. attachListener then rebinds that preview together with a fresh
 * ImageCapture, takes one picture into a stream opened from the listener's output URI, and unbinds
 * the capture when it finishes. Provider work is deferred through runWhenProviderReady onto the
 * main executor. Display rotation and size arrive through orientationListener, which passes them
 * on to weakly held CameraListeners; flash changes go to bindListener and focus results to
 * focusListener.
 */
package ly.img.android.acs

import android.content.Context
import android.util.Log
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import cameraconfig.CameraFacing
import cameraconfig.FlashMode
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCaptureException
import com.google.common.util.concurrent.ListenableFuture
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ly.img.android.pesdk.backend.encoder.EncoderHolder
import ly.img.android.pesdk.utils.BufferCache

/**
 * The controller for the camera
 */
class CameraController private constructor(context: Context) {
  /**
   * The cameraProvider getter calls get() on this future, which blocks until it resolves, so it is
   * only read inside runWhenProviderReady callbacks or capture callbacks that run after the future
   * has completed.
   */
  private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(context)
  val mainExecutor: Executor = ContextCompat.getMainExecutor(context)
  private var listener: CameraView.Listener? = null
  private var camera: Camera? = null
  /**
   * This is a fair lock around the listener map: the notification loop and
   * addListener/removeListener all take it, so the WeakHashMap is never iterated while being
   * changed.
   */
  private val listenerLock = ReentrantLock(true)
  /**
   * This mutates the existing previewSize object in place rather than replacing it, so anyone
   * holding that instance sees the new values; for example, (1, 1920, 1080) sets displayRotation
   * to 1 and previewSize to 1920x1080 before notifying listeners.
   */
  val orientationListener: (Int, Int, Int) -> Unit =
    { displaySurfaceRotation: Int, width: Int, height: Int ->
      displayRotation = displaySurfaceRotation
      previewSize.width = width
      previewSize.height = height

      listenerLock.withLock {
        for (entry in listeners.entries) {
          entry.key.onDisplayChanged(displaySurfaceRotation, width, height)
        }
      }
      Unit
    }

  /**
   * Info class with informations about the target of the preview image.
   */
  inner class CameraSize(@JvmField var width: Int, @JvmField var height: Int) {
    override fun equals(other: Any?): Boolean {
      return other is CameraSize &&
        width == other.width &&
        height == other.height
    }

    /**
     * This stays consistent with equals; for a 2x3 size, 32713 * 2 + 3 = 65429.
     */
    override fun hashCode(): Int {
      var result = width
      result = 32713 * result + height
      return result
    }
  }

  /**
   * The current display surface rotation @see android.view.Display.getRotation
   */
  var displayRotation: Int = 0

  /**
   * Listener for focus results.
   */
  var focusListener: FocusListener? = null

  /**
   * The keys are held weakly and the values are always null, so the map works as a weak set; a
   * listener that is no longer referenced elsewhere drops out without removeListener.
   */
  private val listeners: WeakHashMap<CameraListener, Void?> = WeakHashMap()


  @get:Synchronized
  var previewSize: CameraSize = CameraSize(1024, 1024)
    private set
  private var previewHolder: BufferCache<Preview> = BufferCache(onChange = { })
  /**
   * This is the preview last given to bindUseCases. bindCamera binds it again alongside the
   * capture use case, because its unbindAll also removes the preview.
   */
  private var boundPreview: Preview? = null

  @get:Synchronized
  var flashMode: FlashMode = FlashMode.OFF
    private set

  /**
   * The current selected camera
   */
  private var cameraFacing = CameraFacing.BACK

  private val cameraProvider
    get() = cameraProviderFuture.get()

  val isFrontCamera: Boolean
    get() = cameraFacing == CameraFacing.FRONT


  /**
   * Callback for focus requests.
   */
  interface FocusListener {
    /**
     * Callback for on focus.
     */
    fun onFocusResult(result: Boolean, cameraController: CameraController)
  }

  private fun notifyBindListener() = bindListener?.onBound(this)

  /**
   * Listener that is notified when the flash mode changes.
   * @see BindListener
   */
  var bindListener: BindListener? = null

  @Synchronized
  private fun bindCamera(lifecycleOwner: LifecycleOwner) {
    runWhenProviderReady {
      val selector = when (cameraFacing) {
        CameraFacing.BACK -> CameraSelector.DEFAULT_BACK_CAMERA
        CameraFacing.FRONT -> CameraSelector.DEFAULT_FRONT_CAMERA
        else -> CameraSelector.DEFAULT_FRONT_CAMERA
      }
      // A new ImageCapture is built for every capture request and is unbound again in the capture
      // callbacks.
      val useCase = ImageCapture.Builder()
        .setCameraSelector(selector)
        .build()

      // Unbinds every use case on the provider, then binds the capture use case together with the
      // preview last bound by bindUseCases.
      cameraProvider.unbindAll()
      // listOfNotNull drops a null boundPreview, so before any bindUseCases call only the capture
      // use case is bound.
      camera = cameraProvider.bindToLifecycle(
        lifecycleOwner,
        selector,
        *listOfNotNull<androidx.camera.core.UseCase>(boundPreview, useCase).toTypedArray()
      )
      // The flash mode is read when the capture is set up, so a later setFlashMode affects only
      // the next capture.
      useCase.setFlashMode(
        when (flashMode) {
          FlashMode.ON -> ImageCapture.FLASH_MODE_ON
          FlashMode.OFF -> ImageCapture.FLASH_MODE_OFF
          FlashMode.AUTO -> ImageCapture.FLASH_MODE_AUTO
        }
      )
      // No picture is taken when there is no listener or its outputUri is null; the !! throws if
      // the stream cannot be opened.
      listener?.outputUri()?.let { uri ->
        val outputStream = EncoderHolder.openOutputStream(uri)!!
        useCase.takePicture(
          ImageCapture.OutputFileOptions.Builder(
            outputStream
          ).build(),
          mainExecutor,
          object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
              listener?.onSaved(uri)
              unbindUseCase()
            }

            override fun onError(exception: ImageCaptureException) {
              listener?.onError(exception)
              unbindUseCase()
            }

            // This closes the output stream and unbinds only the capture use case, so the preview
            // stays bound. Clearing listener lets the next attachListener call start a new
            // capture.
            private fun unbindUseCase() {
              outputStream.close()
              cameraProvider.unbind(useCase)
              listener = null
            }
          })
      }
    }
  }

  /**
   * Bind the lifecycle to the preview use case.
   */
  fun bindUseCases(
    lifecycleOwner: LifecycleOwner,
    previewUseCase: Preview,
    cameraSelector: CameraSelector
  ) {
    // Any selector other than the two defaults is recorded as BACK.
    cameraFacing = when (cameraSelector) {
      CameraSelector.DEFAULT_BACK_CAMERA -> CameraFacing.BACK
      CameraSelector.DEFAULT_FRONT_CAMERA -> CameraFacing.FRONT
      else -> CameraFacing.BACK
    }

    boundPreview = previewUseCase
    // All use cases are unbound before the preview is bound on its own; binding failures are
    // logged and not rethrown.
    runWhenProviderReady { cameraProvider ->
      try {
        cameraProvider.unbindAll()

        camera = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, previewUseCase)
      } catch (exc: Exception) {
        Log.e("IMGLY Camera", "Use case binding failed", exc)
      }
    }
  }


  /**
   * Takes a picture for the given listener, unless a listener is already attached.
   */
  fun attachListener(lifecycleOwner: LifecycleOwner, _listener: CameraView.Listener?) {
    // Only one capture runs at a time: calls made while a listener is attached are ignored until
    // the capture callback clears it.
    if (listener != null) {
      return
    }
    listener = _listener
    bindCamera(lifecycleOwner)
  }

  /**
   * Add a camera listener
   */
  fun addListener(listener: CameraListener) {
    listenerLock.withLock {
      listeners[listener] = null
    }
  }

  /**
   * Remove a [CameraListener].
   */
  fun removeListener(listener: CameraListener) {
    listenerLock.withLock {
      listeners.remove(listener)
    }
  }

  /**
   * The new mode is stored through applyFlashMode, which notifies bindListener, and that same
   * value is returned.
   */
  @Synchronized
  fun setFlashMode(flashMode: FlashMode): FlashMode {
    applyFlashMode(flashMode)
    return this.flashMode
  }

  fun applyFlashMode(value: FlashMode) {
    this.flashMode = value
    notifyBindListener()
  }

  fun runWhenProviderReady(runnable: ((cameraProvider: ProcessCameraProvider) -> Unit)) {
    // The runnable always goes through mainExecutor, even when the provider future has already
    // completed.
    cameraProviderFuture.addListener({
      runnable(cameraProvider)
    }, mainExecutor)
  }

  @Synchronized
  fun focusOn(action: FocusMeteringAction) {
    // Nothing happens when no camera has been bound yet.
    camera?.cameraControl?.let {
      val future = it.startFocusAndMetering(action)
      future.addListener(
        {
          // Reports whether the focus future completed with a successful focus result.
          val success = try {
            // get() runs only after the future is done; any failure or cancellation is reported as
            // an unsuccessful focus.
            future.get().isFocusSuccessful
          } catch (e: Exception) {
            false
          }
          focusListener?.onFocusResult(success, this)
        }, mainExecutor
      )
    }
  }

  interface BindListener {
    /**
     * Called when the flash mode was changed.
     */
    fun onBound(cameraController: CameraController)
  }

  companion object {
    private var instanceHolder = BufferCache<CameraController>()

    /**
     * Get the stored Camera controller instance.
     *
     * @param context
     *  The context.
     * @return
     * The initialized [CameraController].
     */
    @Synchronized
    @JvmStatic
    fun getInstance(context: Context): CameraController {
      // The call is synchronized, so first calls from several threads reach instanceHolder one at
      // a time; the context is used only by the lambda that constructs a controller.
      return instanceHolder.get {
        CameraController(context)
      }
    }
  }
}
