package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import resources.Layouts
import resources.Strings
import resources.UiResourceIds
import ly.img.android.EditorType
import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.ScopedStorage
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.widgets.AlertDialogWidget
import ly.img.android.pesdk.ui.widgets.PermissionDialog
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.ThreadUtils.Task
import ly.img.android.pesdk.utils.TimeFormatter
import helpers.PermissionManager
import export.ExportHelper
import java.util.concurrent.TimeUnit

/**
 * Activity that hosts the editor UI.
 * It handles the export, the result delivery and the screen orientation.
 */
open class EditorActivity : BaseEditorActivity() {

  protected open var layoutId = Layouts.imgly_activity_editor

  /** Tools that are opened one after another, see [showNextTool]*/
  private val toolNames by lazy {
    // List order is the order in which showNextTool opens the tools: trim or composition first,
    // then transform, then the configured initial tool. It is built lazily on first access, so it
    // reads the video duration and crop state at that moment.
    ArrayList<String>().apply {

      try {
        if (stateHandler.isFeatureSupported(Feature.TRIM)) {
          /** Tool used for trimming*/
          val defaultToolId by lazy {
            val mainMenu = stateHandler[UiConfigMainMenu::class]
            val list = mainMenu.toolList

            // With composition supported, the composition id is preferred if the tool list has it,
            // then the trim id. If neither is found, the composition id string is still used.
            // Without composition, the trim id is always used.
            when {
              stateHandler.isFeatureSupported(Feature.COMPOSITION) ->
                (list.findById("imgly_tool_composition") as ToolItem?)
                  ?.id
                  ?: (list.findById("imgly_tool_trim") as ToolItem?)
                    ?.id
                  ?: "imgly_tool_composition"
              else -> "imgly_tool_trim"
            }
          }

          /** How the trim tool is handled*/
          val forceTrimMode = stateHandler[TrimSettings::class]
          // ALWAYS adds the trim or composition tool, IF_NEEDED adds it only when the video is
          // longer than maximumTrimLength, and any other mode adds nothing. If feature classes are
          // absent, the catch below skips this step and the list is still built.
          when (forceTrimMode.forceTrimMode) {
            TrimSettings.ForceTrim.ALWAYS -> defaultToolId
            TrimSettings.ForceTrim.IF_NEEDED -> {
              defaultToolId?.takeIf {
                stateHandler[VideoState::class].duration > forceTrimMode.maximumTrimLength
              }
            }
            else -> null
          }?.let { add(it) }
        }
      } catch (e: NoClassDefFoundError) {
        // Feature classes are optional
      }

      /** Adds the transform tool if configured*/
      try {
        if (stateHandler.isFeatureSupported(Feature.TRANSFORM)) {
          val transformForTool = stateHandler[UiConfigAspect::class]
          when (transformForTool.toolVisibility) {
            UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS -> {
              add("imgly_tool_transform")
            }
            UiConfigAspect.ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
              if (stateHandler.getSettings(TransformSettings::class.java).isCropUnmatched()) {
                add("imgly_tool_transform")
              }
            }
            else -> {
              // nothing to do here
            }
          }
        }
      } catch (e: NoClassDefFoundError) {
        // Feature classes are optional
      }

      /** Initial tool from configuration*/
      stateHandler[UiConfigMainMenu::class].initialTool?.let { add(it) }
    }
  }

  /** Index of the next tool to open*/
  private var toolIndex = 0

  /** Export task, see [lockOrientationAndRun]*/
  private var exportTask: Task = SaveStateCheckTask("startExport" + System.identityHashCode(null), this)

  /** Checks the trim length of a video and shows an alert if it is too short
   * @return false if the video is too short to be exported.
   * */
  private fun validateTrim(): Boolean {
    val sourceType = stateHandler[LoadState::class].sourceType
    // Only video sources are checked; every other source passes.
    if (sourceType == LoadState.LoadStatus.VIDEO) {
      val trimState = stateHandler[TrimSettings::class]
      if (trimState.trimmedOutDuration < trimState.minimalTrimLength) {
        // showVideoTooShortAlert returns false when composition can add clips. In that case this
        // dialog offers to open the composition tool instead.
        if (!showVideoTooShortAlert(false)) {
          PermissionDialog(this)
            .setCallback { ok ->
              if (ok) {
                menuState.setToolById("imgly_tool_composition")
              }
            }
            .show(
              rootView,
              getString(Strings.imgly_tool_trim_duration_title),
              getString(
                Strings.imgly_tool_trim_duration_text,
                TimeFormatter.format(
                  trimState.minimalTrimLength,
                  TimeUnit.NANOSECONDS
                )
              ),
              getString(Strings.imgly_common_button_fix),
              getString(Strings.imgly_common_button_continue)
            )
        }
        // Returns false whichever dialog is shown, so the export must be requested again after
        // fixing the trim.
        return false
      }
    }
    return true
  }

  /** The root view*/
  private lateinit var rootView: View

  /** UI state of the active menu*/
  private lateinit var menuState: UiStateMenu

  /** Sends a canceled result and finishes the editor*/
  private fun cancelEditing() {
    val stateHandler = stateHandler
    val loadState = stateHandler[LoadSettings::class]
    // Product, source Uri and settings dump are read before release(), which runs before the
    // result is sent.
    val result = EditorSDKResult.ResultBuilder(EditorSDKResult.ResultStatus.CANCELED)
    result.product = stateHandler.product
    result.sourceUri = loadState.sourceUri
    result.settingsList = stateHandler.createSettingsListDump()
    stateHandler.release()
    sendResult(result)
    finish()
  }

  /** Enter export when necessary*/
  private fun prepareExport(saveSettings: EditorSaveState, isExport: Boolean) {
    val stateHandler = this.stateHandler
    ExportHelper.prepare(this, stateHandler, resultAction, resultPermission)

    if (isExport) {
      // Progress starts here; finishExport is called in ResultSavingTask on the main thread.
      stateHandler[ProgressState::class].startExport()
      saveSettings.exportAsync(
        this
      ) { _, inputUri, resultUri -> startResultSaving(inputUri, resultUri, true) }
    }
  }

  /** Decides whether an export is needed and starts saving*/
  private fun onSaveRequested(stateHandler: StateHandler) {
    val saveSettings = stateHandler[EditorSaveState::class]

    var isExport = false

    // In broadcast mode, onPrepareSave and the output mode are skipped. isExport stays false, so
    // only ExportHelper.prepare runs and startResultSaving is not called from here.
    if (resultAction == null) {
      onPrepareSave(stateHandler)
      val listExportMode = stateHandler[SaveSettings::class].outputMode
      // This when has no else branch, so a new OutputMode value must be handled here.
      isExport = when (listExportMode) {
        OutputMode.EXPORT_IF_NECESSARY -> saveSettings.requiresRendering(false)
        OutputMode.EXPORT_ONLY_SETTINGS_LIST -> false
        OutputMode.EXPORT_ALWAYS -> true
      }
      // Without rendering, the source Uri serves as both input and result, and hasExported is
      // false.
      if (!isExport) {
        val sourceUri = stateHandler[LoadSettings::class].sourceUri
        startResultSaving(
          sourceUri,
          sourceUri,
          false
        )
      }
    }

    if (resultAction != null || isExport) {
      // The first callback runs when storage permission is missing and switches to the main
      // thread. The second runs once the target is ready.
      saveSettings.selectOutputTarget(this, {
        ThreadUtils.runOnMainThread { requestStoragePermission() }
      }, {
        // On Android 13+ with scoped storage, a permission request runs first. The export
        // continues whether it is allowed or denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ScopedStorage.isEnabled()) {
          PermissionManager.request(PermissionSupport.StoragePermissionRequest(this), PermissionManager.STORAGE, object : PermissionManager.Callback {
            override fun onAllowed() {
              prepareExport(saveSettings, isExport)
            }

            override fun onDenied() {
              prepareExport(saveSettings, isExport)
            }
          })
        } else {
          prepareExport(saveSettings, isExport)
        }
      })
    }
  }

  /** Explains the missing storage permission*/
  protected open fun requestStoragePermission() {
    // This re-applies the configured orientation, which replaces the LOCKED value set before the
    // export.
    applyScreenOrientation()
    // When a rationale is expected, only a hint toast is shown. Otherwise the dialog offers to
    // open this app's system settings page.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Toast.makeText(
        this,
        getString(Strings.imgly_common_permission_write_external_storage_enable_hint),
        Toast.LENGTH_LONG
      ).show()
    } else {
      PermissionDialog(this)
        .setCallback { value ->
          if (value) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
          }
        }
        .show(
          rootView,
          getString(Strings.imgly_common_no_permission_title),
          getString(Strings.imgly_common_no_permission_text),
          getString(Strings.imgly_common_permission_allow),
          getString(Strings.imgly_common_button_cancel)
        )
    }
  }

  /** Sets up the Editor views*/
  open fun setupEditor() {
    // The theme is set before setContentView so the inflated views use it. attachTo runs last,
    // after menuState is assigned.
    setTheme(stateHandler[UiConfigTheme::class].theme)
    stateHandler[LayerListSettings::class].initialize()
    setContentView(layoutId)

    // Falls back to the decor view when the layout has no root id, so dialogs always have a parent
    // view.
    this.rootView = findViewById<View>(UiResourceIds.ROOT_ID) ?: window.decorView

    this.menuState = stateHandler[UiStateMenu::class]
    this.stateHandler.attachTo(this)
  }

  protected open fun unlockMenu() {
    menuState.leaveTool(false)
  }

  protected open fun lockMenu() {
    menuState.leaveTool(true)
  }

  /** Asks for confirmation before canceling, if needed*/
  protected open fun confirmExit() {
    val stateHandler = this.stateHandler
    val mainMenuConfig = stateHandler[UiConfigMainMenu::class]
    // Confirmation is needed only when it is configured and hasToolState reports state. The
    // argument is 1 in single tool mode and 0 otherwise.
    val needsConfirmation = mainMenuConfig.showConfirmCloseDialog && stateHandler.hasToolState(
      if (mainMenuConfig.isSingleToolMode) 1 else 0
    )
    if (needsConfirmation) {
      PermissionDialog(this)
        .setCallback { ok ->
          if (ok)
            cancelEditing()
        }.show(rootView, message = getString(if (EDITOR_TYPE == EditorType.VESDK)
          Strings.imgly_common_cancel_question_description_ve
        else
          Strings.imgly_common_cancel_question_description_photo))

    } else {
      cancelEditing()
    }
  }

  /** Deselects the layer unless the editor is in single tool mode or has left the main menu again*/
  protected open fun applyLayerList(layerListSettings: LayerListSettings) {
    val mainMenuConfig = stateHandler[UiConfigMainMenu::class]
    // In single tool mode the selected layer is kept, as is a layer whose tool opened since (a
    // new sticker, selected as the sticker tool left).
    if (mainMenuConfig.isSingleToolMode || !menuState.isAtRoot())
      return
    layerListSettings.selectedLayer = null
  }

  /**
   * Overwrite this method to receive and possibly modify the [EditorSDKResult] result after the export (if necessary) has finished.
   *
   * @param result the result of the editor
   * @return boolean if the Editor should be directly closed
   */
  open fun onExportResult(result: EditorSDKResult): Boolean = true

  /** Handles the back button*/
  override fun onBackPressed() {
    // When a dialog was visible, back only dismisses it. At the default tool it closes; a
    // cancelable panel cancels; any other panel accepts.
    if (!PermissionDialog.dismissVisible(rootView)) {
      val toolId = menuState.currentToolData.id
      when {
        toolId == menuState.toolIdOrDefault -> menuState.onCloseClicked()
        menuState.currentPanel.isCancelable() -> menuState.onCancelClicked()
        else -> menuState.onAcceptClicked()
      }
    }
  }

  /** Applies the screen orientation before the activity is created*/
  override fun onCreate(savedInstanceState: Bundle?) {
    // State and orientation are prepared before super.onCreate so the window starts in the target
    // orientation.
    prepareState(savedInstanceState)
    applyScreenOrientation()
    super.onCreate(savedInstanceState)
    setupEditor()
    // markReady runs only on a fresh start, not when a retained instance exists from a
    // configuration change.
    if (lastCustomNonConfigurationInstance == null) {
      val showState = stateHandler[EditorShowState::class]
      showState.markReady()
    }
  }

  /** Detaches the state handler*/
  override fun onDestroy() {
    // Detaching happens before super.onDestroy, matching attachTo in setupEditor.
    stateHandler.detachFrom(this)
    super.onDestroy()
  }

  /** Pauses lifecycle of weather provider and save operation*/
  override fun onPause() {
    super.onPause()
    try {
      val smartStickerConfig = stateHandler[SmartStickerConfig::class]
      smartStickerConfig.stopWeatherProvider()
    } catch (e: NoClassDefFoundError) {
      // Smart stickers are optional
    } catch (e: Exception) {
      // ignored
    }
    RoxSaveOperation.acquireLowPriorityBackgroundEncoding()
  }

  /** Handles the permission results */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Forwarding is required for the PermissionManager callbacks registered in onSaveRequested to
    // fire.
    PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /** Resumes lifecycle of weather provider and save operation*/
  override fun onResume() {
    super.onResume()
    RoxSaveOperation.releaseLowPriorityBackgroundEncoding()
    try {
      val smartStickerConfig = stateHandler[SmartStickerConfig::class]
      smartStickerConfig.startWeatherProvider()
    } catch (e: NoClassDefFoundError) {
      // Smart stickers are optional
    } catch (e: Exception) {
      // ignored
    }
  }

  /** Finish the editor*/
  protected open fun finishEditor() {
    finish()
  }


  /**
   * Called before the export mode is evaluated.
   *
   * @param stateHandler The Editors state holder
   */
  open fun onPrepareSave(stateHandler: StateHandler) {
    /* do nothing */
  }

  /**
   * @param inputUri    The Uri of the input file
   * @param resultUri   The Uri of the saved export file
   * @param hasExported True if the design was exported
   */
  open fun startResultSaving(inputUri: Uri?, resultUri: Uri?, hasExported: Boolean) {
    ResultSavingTask("OnResultSaving" + System.identityHashCode(null), hasExported, this, inputUri, resultUri)
      .runInBackground()
  }

  /**
   * Checks the trim, locks the activity rotation and adds the export task to the executor.
   *
   * The method [setupEditor] must be called before this method.
   */
  protected open fun lockOrientationAndRun() {
    // If feature classes are missing, nothing is exported and no message is shown.
    try {
      if (validateTrim()) {
        // Lock the orientation, so the state of Activity won't be destroyed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)

        // then run the exporting task
        exportTask.runInBackground()
      }
    } catch (e: NoClassDefFoundError) {
      // Feature classes are optional
    }
  }

  /**
   * Shows an alert if the Video is too short
   **/
  open fun showTooShortAlert() {
    showVideoTooShortAlert(true)
  }

  /**
   * Show the Tool that sits on [toolIndex] index
   * Must run UI thread
   */
  protected open fun showNextTool() {
    val mainMenuConfig = stateHandler[UiConfigMainMenu::class]
    // In single tool mode the tool sequence never advances.
    if (mainMenuConfig.isSingleToolMode) return

    // Each tool is opened at most once; past the end of the list nothing happens.
    toolNames.getOrNull(toolIndex)?.let { toolId ->
      menuState.setToolById(toolId)
      toolIndex += 1
    }
  }

  /** Helper to create [Intent] and sent the right [Activity.setResult] and broadcast of the editor*/
  open fun sendResult(result: EditorSDKResult.ResultBuilder) {
    // In broadcast mode the intent goes only to holders of resultPermission and no activity result
    // is set. Otherwise, statuses other than the three listed leave the result unset.
    if (resultAction != null) {
      val intent = result.intent
      intent.action = resultAction
      sendBroadcast(intent, resultPermission)
    } else {
      when (result.status) {
        EditorSDKResult.ResultStatus.CANCELED -> setResult(Activity.RESULT_CANCELED, result.intent)
        EditorSDKResult.ResultStatus.EXPORT_DONE -> setResult(Activity.RESULT_OK, result.intent)
        EditorSDKResult.ResultStatus.DONE_WITHOUT_EXPORT -> setResult(Activity.RESULT_OK, result.intent)
        else -> {}
      }
    }
  }

  /** Apply the screen orientation from the manifest or from the settings*/
  protected open fun applyScreenOrientation() {
    val orientationSettings = stateHandler[UIConfigScreenOrientation::class]
    val mode = orientationSettings.mode
    var manifestValue = orientationSettings.manifestValue
    // The manifest orientation is captured only on the first call and kept in the settings. Later
    // calls, after lockOrientationAndRun has set LOCKED, therefore never take the locked value as
    // the manifest value.
    if (manifestValue == null) {
      orientationSettings.manifestValue = requestedOrientation
      manifestValue = orientationSettings.manifestValue
      // On that first call, if the manifest declares an orientation other than unspecified and the
      // mode is not MANIFEST, the mode's value must equal it. Otherwise this throws from onCreate.
      if ((manifestValue == null || manifestValue != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) && mode != UIConfigScreenOrientation.Mode.MANIFEST) {
        if (mode.activityInfoId != orientationSettings.manifestValue) {
          // Fail Fast
          throw RuntimeException("You have specified an orientation in the manifest, that differs the value in the settings. Please remove the orientation from the manifest")
        }
      }
    }

    val targetOrientation = when (mode) {
      // MANIFEST mode falls back to the current requested orientation when no manifest value was
      // stored.
      UIConfigScreenOrientation.Mode.MANIFEST -> orientationSettings.manifestValue ?: requestedOrientation
      else -> mode.activityInfoId
    }

    // Only change the orientation if it differs
    if (targetOrientation != requestedOrientation) {
      requestedOrientation = targetOrientation
    }
  }

  /** Shows an alert if the Video is too short*/
  open fun showVideoTooShortAlert(closeEditor: Boolean): Boolean {
    // Returns true only when the alert was shown. It returns false for non-VESDK editors,
    // unsupported sources, videos that are long enough, or when composition allows adding clips.
    if (EDITOR_TYPE == EditorType.VESDK) {
      if (!stateHandler[LoadState::class].isUnsupported) {
        val trimSettings = stateHandler[TrimSettings::class]
        val videoState = stateHandler[VideoState::class]
        if (videoState.duration < trimSettings.minimalTrimLength) {
          try {
            val composition = stateHandler[UiConfigComposition::class]
            if (stateHandler.isFeatureSupported(Feature.COMPOSITION) && composition.allowAddVideoClips) {
              return false
            }
          } catch (e: NoClassDefFoundError) {
            // Feature classes are optional
          }
          AlertDialogWidget(this)
            .setCallback { ok ->
              if (ok)
                cancelEditing()
            }
            .show(
              getString(Strings.title_videoTooShortAlert),
              getString(Strings.text_videoTooShortAlert, TimeFormatter.format(trimSettings.minimalTrimLength, TimeUnit.NANOSECONDS)),
              rootView
            )
          return true
        }
      }
    }
    return false
  }

  /** Shows an alert if anything went wrong*/
  open fun showSomethingWentWrongAlert() {
    AlertDialogWidget(this)
      .setCallback { ok ->
        if (ok)
          cancelEditing()
      }
      .show(
        getString(Strings.title_somethingWentWrongAlert),
        getString(Strings.text_somethingWentWrongAlert),
        rootView
      )
  }

  /** Builds the editor result and delivers it on the main thread*/
  class ResultSavingTask(
    name: String,
    private val hasExported: Boolean,
    private val activity: EditorActivity,
    private val sourceUri: Uri?,
    private val resultUri: Uri?
  ) : Task(name) {
    override fun run() {

      val result = EditorSDKResult.ResultBuilder(if (hasExported) {
        EditorSDKResult.ResultStatus.EXPORT_DONE
      } else {
        EditorSDKResult.ResultStatus.DONE_WITHOUT_EXPORT
      })
      result.settingsList = activity.stateHandler.createSettingsListDump()
      result.sourceUri = sourceUri
      result.resultUri = resultUri
      // onExportResult runs inside the task, before the main-thread post, and receives the built
      // result.
      val shouldFinish = activity.onExportResult(result.editorResult)
      if (shouldFinish) {
        // The show state is flagged before the post, only when the editor will close.
        activity.stateHandler[EditorShowState::class].markFlagged()
      }
      // finishExport always runs. The result is sent and the activity finished only when
      // onExportResult returned true; otherwise the editor stays open.
      ThreadUtils.postToMainThread {
        activity.stateHandler[ProgressState::class].finishExport()
        if (shouldFinish) {
          activity.sendResult(result)
          activity.finish()
        }
      }
    }
  }

  /** Helper to do the [onSaveRequested] in the background*/
  class SaveStateCheckTask(name: String, private val activity: EditorActivity) : Task(name) {
    override fun run() {
      val stateHandler = activity.stateHandler
      val saveSettings = stateHandler[EditorSaveState::class]
      // A second save request during an export is logged and dropped, since the same exportTask
      // instance is queued on every request.
      if (saveSettings.isExporting()) {
        Log.e("IMGLY", "Still in export")
      } else {
        activity.onSaveRequested(stateHandler)
      }
    }
  }
}
