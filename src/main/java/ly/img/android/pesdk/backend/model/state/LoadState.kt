package ly.img.android.pesdk.backend.model.state

import androidx.annotation.CheckResult
import androidx.annotation.WorkerThread
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.ThreadUtils

open class LoadState : ImglyState() {

  /**
   * Set before the SourceInfoTask starts so a second ready show cannot start another load. It is
   * cleared at the end of every load.
   */
  private var loadScheduled = false

  private var loadedImageSource: ImageSource? = null
  private var loadedVideoSource: VideoSource? = null

  private val loadSettings: LoadSettings by lazy {
    obtainSettings(LoadSettings::class.java)
  }

  /**
   * Returns null whenever the editor is not PESDK, even if an image was loaded.
   */
  val imageSource: ImageSource?
    get() {
      if (config != EditorType.PESDK) {
        return null
      }
      return loadedImageSource
    }

  fun getSourceSize(): ImageSize {
    // Tries the image size first, then the rotated video size, then EMPTY, so the result is never
    // null.
    return imageSource?.size ?: videoSource?.fetchFormatInfo()?.rotatedSize ?: ImageSize.EMPTY
  }

  /**
   * Returns null whenever the editor is not VESDK, even if a video was loaded.
   */
  val videoSource: VideoSource?
    get() {
      if (config != EditorType.VESDK) {
        return null
      }
      return loadedVideoSource
    }

  /**
   * It's only determined what the source is after the loading has started.
   * Before that, it returns the information that type is unknown.
   * @see isSourceResolved
   */
  var sourceType = LoadStatus.UNKNOWN
    private set

  /**
   * If the source of that state is loaded and resolved to e.g. an image source.
   */
  open val isSourceResolved: Boolean
    @CheckResult
    get() = sourceType != LoadStatus.UNKNOWN

  open val isBroken: Boolean
    @CheckResult
    get() = sourceType == LoadStatus.BROKEN

  val isUnsupported: Boolean
    @CheckResult
    get() = (config == EditorType.PESDK && sourceType != LoadStatus.IMAGE)
        || (config == EditorType.VESDK && sourceType != LoadStatus.VIDEO)


  enum class LoadStatus {
    /**
     * Default state before trying to load a source. After that it will switch to another state
     * or be set to [BROKEN]
     *
     * @see isSourceResolved
     */
    UNKNOWN,

    /**
     * If the source is missing or could not be resolved to an image or a video.
     */
    BROKEN,
    /**
     * Source of the state is an image.
     */
    IMAGE,

    /**
     * Source of the state is an video.
     */
    VIDEO,

    /**
     * Source of the state is a motion photo.
     */
    MOTION_PHOTO
  }

  /**
   * Used by the system to load and analyze the source of the state.
   * It is normally called via an [EditorShowState] update.
   */
  @WorkerThread
  open fun loadSource() {
    val source = loadSettings.sourceUri
    // This early return sends the ready and error events and clears loadScheduled.
    // SourceInfoTask still sends SOURCE_INFO afterwards.
    if (source == null) {
      sourceType = LoadStatus.BROKEN
      loadScheduled = false
      markChanged("LoadState.IS_READY")
      checkSourceErrors()
      return
    }

    loadedImageSource = null
    sourceType = LoadStatus.UNKNOWN
    ImageSource.create(source).let { mightyImageSource ->
      if (mightyImageSource.isSupportedImage()) {
        loadedImageSource = mightyImageSource
        sourceType = LoadStatus.IMAGE
      }
    }

    // This reads the editor-gated getter, so in a VESDK editor the video path always runs, even
    // after a supported image was found.
    if (imageSource == null) {
      val videoSource = VideoSource.create(source)
      videoSource.fetchFormatInfo()?.let {
        loadedVideoSource = videoSource
        sourceType = LoadStatus.VIDEO
      }
      // The video source is kept even when it has no format info. sourceType then stays UNKNOWN
      // and turns BROKEN below.
      loadedVideoSource = videoSource
    }

    loadScheduled = false
    // After a load, sourceType is never UNKNOWN, so isSourceResolved is true from then on.
    if (sourceType == LoadStatus.UNKNOWN) {
      sourceType = LoadStatus.BROKEN
    }
    // IS_READY is sent before the error events.
    markChanged("LoadState.IS_READY")
    checkSourceErrors()
  }

  /**
   * It checks the errors and kicks off state changes for the results.
   */
  private fun checkSourceErrors() {
    // Dispatch an event if the source is broken
    if (sourceType == LoadStatus.BROKEN) {
      markChanged("LoadState.SOURCE_IS_BROKEN")
    }
    // BROKEN and MOTION_PHOTO both count as unsupported in either editor, so a broken source sends
    // both events.
    if (isUnsupported) {
      markChanged("LoadState.SOURCE_IS_UNSUPPORTED")
    }
  }

  protected open fun onEditorShow(editorShowState: EditorShowState) {
    // Schedule the source loading once the editor is ready.
    if (editorShowState.isReady && !loadScheduled) {
      loadScheduled = true

      // System.identityHashCode(null) is 0, so the task name is always the same string.
      val loadTaskName = "ImageSourcePathLoad" + System.identityHashCode(null)
      SourceInfoTask(loadTaskName, this).runInBackground()
    }
  }

  /**
   * Loads the source in the background and dispatches the source info afterwards.
   */
  class SourceInfoTask(identifier: String, private val state: LoadState)
    : ThreadUtils.Task(identifier) {

    override fun run() {
      state.loadSource()
      // Sent after every event that loadSource itself sends.
      state.markChanged("LoadState.SOURCE_INFO")
    }
  }

  fun onSourcePreloaded() {
    markChanged("LoadState.SOURCE_PRELOADED")
  }

  fun onSourceBroken() {
    markChanged("LoadState.SOURCE_IS_BROKEN")
  }
}
