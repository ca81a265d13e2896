/*
 * Tracks a single export of the editor result: choosing where it is written and in what format,
 * starting the rendering, and reporting completion. selectOutputTarget resets the cached target
 * and format, then sets outputUri according to the output type. startExport takes one of two
 * paths. With no preview view, it renders frames on the GL thread until exporting becomes false,
 * then runs the callback itself. With a preview view, it stores the callback and enables
 * background rendering, and finishExport delivers that callback. The volatile exporting flag,
 * written by finishExport, is what ends the headless render loop.
 */
package ly.img.android.pesdk.backend.model.state

import android.app.Activity
import android.content.Context
import android.net.Uri
import ly.img.android.ClassLoaders
import ly.img.android.EditorType
import ly.img.android.opengl.canvas.GlNode
import ly.img.android.pesdk.backend.decoder.ImageFileFormat
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.utils.ClassLoaderUtils
import ly.img.android.pesdk.utils.MediaUtils
import ly.img.android.pesdk.utils.StackTraceUtils
import ly.img.android.pesdk.utils.ThreadUtils
import java.io.File
import java.io.IOException

class EditorSaveState : ImglyState() {
  fun interface SaveCallback {
    fun onSaved(stateHandler: StateHandler, inputUri: Uri?, outputUri: Uri?)
  }

  /**
   * Wraps a Kotlin function value as a SaveCallback, so exportAsync can go through startExport.
   */
  private class SaveCallbackAdapter(private val callback: Function3<StateHandler, Uri?, Uri?, Unit>) : SaveCallback {
    override fun onSaved(stateHandler: StateHandler, inputUri: Uri?, outputUri: Uri?) {
      callback(stateHandler, inputUri, outputUri)
    }
  }

  /**
   * Delivers the result of the headless export path, and calls ThreadUtils.notifyTaskFinished only
   * after the callback has returned.
   */
  private class SaveCompletionTask(
    private val callback: SaveCallback,
    private val stateHandler: StateHandler,
    private val sourceUri: Uri?,
    private val targetUri: Uri?,
  ) : ThreadUtils.Task() {
    override fun run() {
      callback.onSaved(stateHandler, sourceUri, targetUri)
      ThreadUtils.notifyTaskFinished()
    }
  }

  /**
   * Read by the render loop on the GL thread and cleared by finishExport, possibly from another
   * thread; volatile makes the cleared value visible to the loop.
   */
  @Volatile
  private var exporting = false
  private var callback: SaveCallback? = null
  var saver: AbstractRoxSaver? = null
  var outputUri: Uri? = null
  /**
   * Null means the format must be read again from SaveSettings. It starts as AUTO, and reset sets
   * it to null.
   */
  private var outputFormat: ExportFormat? = ExportFormat.AUTO


  /**
   * A null cache is filled from SaveSettings.exportFormat, and any value other than AUTO is
   * returned as it is. For AUTO, a source that is not an image gives VIDEO_MP4. For images, PNG
   * and GIF map to IMAGE_PNG, while JPEG and every other format map to IMAGE_JPEG.
   * isTransparentOrPng then overrides the choice with IMAGE_PNG. For example, a JPEG source with
   * that flag set yields IMAGE_PNG, which is cached until reset.
   */
  fun resolveOutputFormat(): ExportFormat {
    outputFormat = outputFormat ?: obtainSettingsFor(SaveSettings::class).exportFormat

    if (outputFormat != ExportFormat.AUTO) {
      return outputFormat!!
    }

    val loadState = obtainSettings(LoadState::class.java)
    val newOutputFormat =
      if (loadState.sourceType != LoadState.LoadStatus.IMAGE) {
        ExportFormat.VIDEO_MP4
      } else {
        // A missing image source or format counts as UNSUPPORTED, so it falls through to JPEG.
        when (loadState.imageSource?.imageFormat ?: ImageFileFormat.UNSUPPORTED) {
          ImageFileFormat.PNG -> ExportFormat.IMAGE_PNG
          ImageFileFormat.GIF -> ExportFormat.IMAGE_PNG
          ImageFileFormat.JPEG -> ExportFormat.IMAGE_JPEG
          else -> ExportFormat.IMAGE_JPEG
        }
      }.takeIf { !obtainSettingsFor(EditorShowState::class).isTransparentOrPng } ?: ExportFormat.IMAGE_PNG

    outputFormat = newOutputFormat
    return newOutputFormat
  }

  fun getOperationClasses() =
    ClassLoaderUtils.recursiveClassArrayLoad(ClassLoaders.classLoader, RoxOperation::class.java)

  fun isExporting() = exporting

  /**
   * Uses the non-short-circuiting or, so every settings lookup runs. VideoCompositionSettings
   * counts only under VESDK, and TrimSettings counts unless ignoreTrimInVeSdk is true. Any
   * LayerListSettings always forces rendering.
   */
  fun requiresRendering(ignoreTrimInVeSdk: Boolean): Boolean {
    var requiresRendering = (hasSettingsByName("ly.img.android.pesdk.backend.model.state.TransformSettings") or
      hasSettingsByName("ly.img.android.pesdk.backend.model.state.FilterSettings") or
      hasSettingsByName("ly.img.android.pesdk.backend.model.state.FocusSettings") or
      hasSettingsByName("ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings") or
      hasSettingsByName("ly.img.android.pesdk.backend.model.state.AudioOverlaySettings") or
      hasSettingsByName("ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings"))

    if (getConfig() == EditorType.VESDK) {
      requiresRendering = requiresRendering or
        hasSettingsByName("ly.img.android.pesdk.backend.model.state.VideoCompositionSettings")
    }
    if (!ignoreTrimInVeSdk) {
      requiresRendering = requiresRendering or hasSettingsByName("ly.img.android.pesdk.backend.model.state.TrimSettings")
    }

    return requiresRendering or hasSettings(LayerListSettings::class.java)
  }

  fun finishExport() {
    // The callback is cleared before it runs on a background thread, so one export fires it
    // at most once.
    val pendingCallback = callback
    if (pendingCallback != null) {
      this.callback = null
      val loadState = obtainSettings(LoadSettings::class.java)
      val sourceUri = loadState.sourceUri
      // The target is captured now, so the background callback reports the URI as it stands when
      // the export finishes.
      val targetUri = outputUri
      val stateHandler = stateHandler
      ThreadUtils.runInBackground(object : ThreadUtils.Task() {
        override fun run() {
          pendingCallback.onSaved(stateHandler, sourceUri, targetUri)
        }
      })
    }

    // In the headless path of startExport, this ends the do-while render loop.
    exporting = false
    val savedUri = outputUri
    val saveSettings = obtainSettingsFor(SaveSettings::class)
    // Only gallery outputs are reported to the media scanner, and only when a URI was actually
    // obtained.
    if (saveSettings.outputType == OutputType.GALLERY_URI && savedUri != null) {
      MediaUtils.notifyMediaScanner(savedUri)
    }

    markChanged("EditorSaveState.EXPORT_DONE")
  }

  /**
   * Each handled output type ends in exactly one call to onSuccess or onError, except the gallery
   * case, which ends in one call from its URI callback. Output types that are not handled call
   * neither.
   */
  fun selectOutputTarget(activity: Activity, onError: () -> Unit, onSuccess: () -> Unit) {
    reset()

    val saveSettings = obtainSettingsFor(SaveSettings::class)
    when (saveSettings.outputType) {
      OutputType.TEMP -> {
        val fileSuffix = resolveOutputFormat().fileSuffix
        try {
          // On IOException onError is called.
          outputUri = Uri.fromFile(File.createTempFile("imgly_", fileSuffix))
          onSuccess()
        } catch (e: IOException) {
          e.printStackTrace()
          onError()
        }
      }

      OutputType.USER_URI -> {
        outputUri = saveSettings.outputUri
        onSuccess()
      }

      OutputType.GALLERY_URI -> {
        val format = resolveOutputFormat()
        // A missing folder becomes an empty string, and a missing name becomes the current time in
        // milliseconds before the formatter is applied.
        val saveDir = saveSettings.outputFolder ?: ""
        val saveFilenameConverter = SaveSettings.outputNameFormatter
        val sourceFilename = saveSettings.outputName ?: System.currentTimeMillis().toString()
        val saveFilename = saveFilenameConverter.invoke(sourceFilename)

        MediaUtils.requestOutputUri(
          activity = activity,
          fileFormat = format,
          saveDir = saveDir,
          saveFilename = saveFilename,
        ) { outputUri ->
          this.outputUri = outputUri
          // A null URI from requestOutputUri is reported through onError.
          if (this.outputUri == null) onError() else onSuccess()
        }
      }

      else -> {
      }
    }
  }

  /**
   * Clearing outputFormat makes the next resolveOutputFormat read SaveSettings again instead of
   * reusing the previous result.
   */
  fun reset() {
    outputUri = null
    outputFormat = null
  }

  fun exportAsync(applicationContext: Context?, callback: Function3<StateHandler, Uri?, Uri?, Unit>) {
    startExport(applicationContext, SaveCallbackAdapter(callback), null)
  }

  /**
   * The flag and the EXPORT_START change are set before either path is chosen, so the render loop
   * sees exporting as true from its first frame.
   */
  fun startExport(context: Context?, saveCallback: SaveCallback, onResultSaveProgress: ProgressState.ProgressListener?) {
    exporting = true
    markChanged("EditorSaveState.EXPORT_START")

    val editorShowState = obtainSettings(EditorShowState::class.java)
    val editorPreviewView = editorShowState.getPreviewView()

    // The headless path clears the stored callback, so finishExport will not fire it;
    // SaveCompletionTask delivers it after the loop instead. It must be started off the main
    // thread.
    if (editorPreviewView == null) {
      this.callback = null

      ThreadUtils.assertBackgroundThread()
      GlNode.runOnGlThread(object : Runnable {
        override fun run() {
          var stateHandler = stateHandler
          // Without a current handler, one is built from owner; the cast throws if owner is not a
          // SettingsList.
          if (stateHandler == null) {
            val settingsList = owner as SettingsList
            stateHandler = StateHandler(context, settingsList)
          }

          stateHandler.getSettingsFor(LoadState::class).loadSource()
          stateHandler.getSettingsFor(EditorShowState::class).setStageSize(0, 0, 1000, 1000)

          val operator = RoxOperator(stateHandler, true)
          // Every RoxOperation class found by getOperationClasses is registered as an export
          // operation.
          operator.setExportOperations(*getOperationClasses())

          val progressState = stateHandler.getSettingsFor(ProgressState::class)
          progressState.startExport()

          // Renders frames until the export is marked as finished.
          StackTraceUtils.log("Renderer", "start rendering")
          // A do-while loop, so at least one frame is rendered even if finishExport has already
          // cleared the flag.
          do {
            StackTraceUtils.log("Renderer", "render frame")
            operator.render(false)
            StackTraceUtils.log("Renderer", "after render frame")
          } while (isExporting())
          StackTraceUtils.log("Renderer", "render done")

          val loadSettings = stateHandler.getSettingsFor(LoadSettings::class)
          val sourceUri = loadSettings.sourceUri
          val targetUri = outputUri
          val completionTask = SaveCompletionTask(saveCallback, stateHandler, sourceUri, targetUri)
          ThreadUtils.runInBackground(completionTask)
        }
      })
    } else {
      // In the preview path, finishExport delivers this callback. A progress listener is attached
      // only in this path, and only when one is given.
      this.callback = saveCallback
      if (onResultSaveProgress != null) {
        val progressState = obtainSettings(ProgressState::class.java)
        progressState.addProgressListener(onResultSaveProgress)
      }
      editorPreviewView.enableBackgroundRender()
    }
  }
}
