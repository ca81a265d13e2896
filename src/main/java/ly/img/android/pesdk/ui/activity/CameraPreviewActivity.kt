/*
 * Full-screen camera screen that binds a live preview into a CameraView on resume and lets the
 * user pick a filter, set its intensity, cycle the flash, switch between front and back camera,
 * shoot a picture or pick one from the gallery. A captured or picked URI goes to loadImageSource,
 * which either opens the editor with request code 2 and passes its result back, or finishes at
 * once with an EditorSDKResult. Shared state lives in stateHandler settings (CameraState,
 * FilterSettings, CameraSettings, LoadSettings). bindCamera sets cameraBound and the bind
 * listener, and onPause clears both. delayedRunner fades the intensity slider out about 3000 ms
 * after the last slider or filter interaction.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.View
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.core.app.ActivityCompat
import filter.FilterAsset
import cameraconfig.CameraFacing
import cameraconfig.FlashMode
import camerapreview.R
import common.R as CommonR
import ly.img.android.AppContext
import ly.img.android.EditorType
import ly.img.android.Feature
import ly.img.android.R as CoreR
import ly.img.android.acs.CameraController
import ly.img.android.acs.CameraPreviewView
import ly.img.android.acs.CameraView
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.ui.activity.widgets.buttons.ExpandToggleButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.GalleryButton
import ly.img.android.pesdk.ui.activity.widgets.buttons.ShutterButton
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.ExpandableView
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.ui.widgets.PermissionDialog
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DelayedRunner
import ly.img.android.pesdk.utils.ThreadUtils
import helpers.PermissionHelper
import uiutils.ViewVisibilityListener

/**
 *
 * Standalone activity showing a camera preview with a filter list.
 * The captured or picked image is returned as result or handed over to the editor.
 *
 */
open class CameraPreviewActivity : BaseActivity(), AssetListAdapter.AssetListListener, CameraView.CaptureCallback, CameraController.BindListener, SeekSlider.OnSeekBarChangeListener {

  companion object

  /**
   * Priority that onPause puts back on the current thread before the base class pauses.
   */
  private var threadPriority = Thread.NORM_PRIORITY

  /**
   * Lazy holders so each state object is fetched from stateHandler only on first use; the
   * delegated properties below read through them.
   */
  private val cameraStateLazy = lazy { stateHandler[CameraState::class] }
  private val filterSettingsLazy = lazy { stateHandler[FilterSettings::class] }
  private val cameraState by cameraStateLazy
  private val filterSettings by filterSettingsLazy

  /**
   * Assigned in onCreate; onBound, onToggleFlashLight and bindCamera read it, so using them before
   * onCreate throws UninitializedPropertyAccessException.
   */
  private lateinit var camera: CameraController

  private var cameraView: CameraView? = null
  private var previewTexture: CameraPreviewView? = null

  /**
   * True from the end of bindCamera until onPause; the delayed hide action checks it, so a pending
   * hide after pausing does nothing.
   */
  private var cameraBound: Boolean = false

  private var flashButton: View? = null
  private var flashLabel: TextView? = null
  private var intensitySlider: SeekSlider? = null

  private var secondaryImageView: ImageSourceView? = null
  private var hiddenToggle: ToggleButton? = null

  private var filterList: HorizontalListView? = null
  private var filterPanel: ExpandableView? = null

  /**
   * Its action is set in onCreate; restart(3000) is called after each slider or filter
   * interaction.
   */
  private val delayedRunner = DelayedRunner(null)

  /**
   * Needs setContentView to have run. The hard casts throw if a required id is missing from the
   * layout, while flashButton and hiddenToggle may be absent.
   */
  private fun bindViews() {
    val shutterButton = (findViewById<View>(R.id.shutter) as ShutterButton).apply {
      setOnClickListener { onTakePicture(it) }
    }

    val galleryButton = (findViewById<View>(R.id.galleryButton) as GalleryButton).apply {
      setOnClickListener { openGallery(it as GalleryButton) }
    }

    val mainImageView = (findViewById<View>(R.id.sourceView) as ImageSourceView).apply {
      setOnClickListener { onSwitchCamera(it) }
    }

    cameraView = findViewById<View>(R.id.cameraView) as CameraView

    // A layout without a flash button just leaves this null and wires no listener.
    flashButton = findViewById<View?>(R.id.flashButton).apply {
      this?.setOnClickListener { onToggleFlashLight(it) }
    }

    secondaryImageView = findViewById<View>(R.id.secondaryImageView) as ImageSourceView

    flashLabel = findViewById<View>(R.id.flashLabel) as TextView

    // INVISIBLE rather than GONE, so the toggle keeps its space in the layout.
    hiddenToggle = (findViewById<View>(R.id.hiddenToggle) as? ToggleButton)?.apply {
      visibility = View.INVISIBLE
    }

    filterList = findViewById<View>(R.id.filterList) as HorizontalListView
    filterPanel = findViewById<View>(R.id.filterPanel) as ExpandableView

    // Opening the panel fades the slider in only if the selected filter shows a bar; closing it
    // fades the slider out, since isChecked is then false.
    val expandToggle = (findViewById<View>(R.id.expandToggle) as ExpandToggleButton).apply {
      setOnCheckedChangeListener { buttonView, isChecked ->
        toggleFilterPanel(buttonView as ExpandToggleButton, isChecked)
        animateSliderAlpha(filterSettings.getFilterAsset().isBarVisible && isChecked)
      }
    }

    mainImageView.setImageSource(ImageSource.create(R.drawable.placeholderPrimary))
    secondaryImageView?.setImageSource(ImageSource.create(R.drawable.placeholderSecondary))
  }

  /**
   * Returns the mode the controller reports, which onToggleFlashLight stores in cameraState.
   */
  private fun setFlashMode(newMode: FlashMode): FlashMode {
    return camera.setFlashMode(newMode)
  }

  /**
   * Shows or hides the intensity slider for the currently selected filter.
   * The change is animated.
   */
  private fun animateSliderAlpha(barVisible: Boolean, delay: Boolean = false) {
    // Returns early when the layout has no slider, so the !! below never sees null.
    val slider: SeekSlider? = intensitySlider ?: return

    // Starting from the current alpha lets a fade that gets interrupted carry on from where it
    // stopped.
    val alphaAnimator = ObjectAnimator.ofFloat(slider, "alpha", slider!!.getAlpha(), if (barVisible) 1f else 0f)

    val animation = AnimatorSet()
    animation.playTogether(alphaAnimator)

    // A slider being shown re-arms the auto-hide timer.
    if (barVisible) {
      delayedRunner.restart(3000)
    }

    animation.addListener(ViewVisibilityListener(slider))

    // No caller here passes delay = true, so the default is an immediate start.
    if (delay) {
      animation.startDelay = 300
    }

    animation.start()
  }

  /**
   * Animates the slider values when the filter is changed.
   */
  private fun animateSliderValues(intensityValue: Float, neutralStartValue: Float) {
    val slider: SeekSlider? = intensitySlider ?: return

    // ObjectAnimator finds the setters by the names "neutralStartPoint" and "value", so renaming
    // them on SeekSlider breaks the animation at runtime, not at compile time.
    val animateSlider = ObjectAnimator.ofFloat(slider, "neutralStartPoint", slider!!.getNeutralStartPoint(), neutralStartValue)
    val animateIntensity = ObjectAnimator.ofFloat(slider, "value", slider.getValue(), intensityValue)

    val animation = AnimatorSet()
    animation.playTogether(animateSlider, animateIntensity)
    animation.start()
  }

  /**
   * Each drag step writes the intensity straight to filterSettings and pushes the hide timer back.
   */
  override fun onSeekBarChanged(bar: SeekSlider, value: Float) {
    filterSettings.filterIntensity = value
    delayedRunner.restart(3000)
  }

  /**
   * Reads the activity's camera field, not the parameter. Because the update is posted through
   * flashButton, nothing changes when the layout has no flash button; unknown modes show the "off"
   * text.
   */
  override fun onBound(camera: CameraController) {
    flashButton?.post {
      flashLabel?.apply {
        text = when (this@CameraPreviewActivity.camera.flashMode) {
          FlashMode.AUTO -> resources.getString(R.string.flashAuto)
          FlashMode.ON -> resources.getString(R.string.flashOn)
          FlashMode.OFF -> resources.getString(R.string.flashOff)
          else -> resources.getString(R.string.flashOff)
        }
      }
    }
  }

  /**
   * Starts a ResultJob and gives cameraState.captureImage two callbacks. The failure callback asks
   * for storage permission on the main thread and sets the result to null; the success callback
   * sets it to cameraState.resultUri.
   */
  override fun captureImageSync(): Uri? {
    val mainJob = ThreadUtils.ResultJob()
    mainJob.start()
    cameraState.captureImage(this, {
      ThreadUtils.runOnMainThread {
        requestWriteStoragePermission()
      }
      mainJob.result = null
    }, {
      mainJob.result = cameraState.resultUri
    })
    return mainJob.result as Uri?
  }

  override fun onCaptureFinished(outputUri: Uri?) {
    // The capture state is reset before loading, so a later shutter press starts from a clean
    // state.
    cameraState.resetCapture()
    loadImageSource(outputUri)
  }

  override fun onSeekBarReleased(bar: SeekSlider, value: Float) {
    // no need to implement
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The theme must be applied before setContentView so that inflated views pick up its
    // attributes.
    setTheme(stateHandler.getSettings(UiConfigTheme::class.java).theme)
    setContentView(R.layout.activity_camera_preview)

    camera = CameraController.getInstance(this)

    bindViews()

    // The hide only runs while the camera is bound; see cameraBound.
    delayedRunner.setAction {
      if (cameraBound) {
        animateSliderAlpha(false)
      }
    }

    intensitySlider = findViewById(R.id.intensitySlider)
    intensitySlider?.apply {
      // A 0..1 range in 255 steps gives a step of about 0.0039. The slider starts at, and snaps
      // to, the selected filter's default value, for example 0.75.
      setRange(0.toFloat(), 1.toFloat())
      setSteps(255)
      val intensity = filterSettings.getFilterAsset().getValue()
      value = intensity
      setSnapValue(intensity)
      setNeutralStartPoint(filterSettings.getFilterAsset().getNeutralStartPoint())
      setOnSeekBarChangeListener(this@CameraPreviewActivity)
    }

    // Without the filter feature the list is hidden and no adapter is built.
    if (!EditorType.PESDK.hasFeature(Feature.FILTER)) {
      filterList?.visibility = View.GONE
    } else {
      val adapter = AssetListAdapter()
      val filterList = requireStateHandler().getSettings(UiConfigFilter::class.java).getFilters()
      adapter.setData(filterList)
      adapter.setListener(this@CameraPreviewActivity)
      val selectedFilterIndex = filterList.indexOfId(filterSettings.getFilterAsset().id)
      adapter.setSelectedIndex(selectedFilterIndex)
      this@CameraPreviewActivity.filterList?.setAdapter(adapter)
    }

    // A failure here is only printed, and the activity goes on with whatever camera settings
    // already exist.
    try {
      stateHandler.obtainSettings(CameraSettings::class.java).applyDefaults()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onItemClick(event: AdapterEvent?) {
    // A null event passes through and is ignored by onFilterSelected; an event that is not a
    // PanelItem throws ClassCastException.
    onFilterSelected(event as PanelItem?)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Request code 1 comes from openGallery and 2 from the editor launched in loadImageSource.
    // Gallery results without data cancel the capture, the same as a non-OK result.
    if (requestCode == 1) {
      if (resultCode != Activity.RESULT_OK || data == null) {
        cameraState.cancelCapture()
        return
      }

      // An unsupported pick shows a toast and cancels the capture instead of loading the image.
      if (ImageSource.create(data.data).isSupportedImage()) {
        loadImageSource(data.data)
      } else {
        Toast.makeText(AppContext.getContext(), CoreR.string.unsupportedImage, Toast.LENGTH_LONG).show()
        cameraState.cancelCapture()
      }
    } else if (requestCode == 2) {
      // The editor's result code and data are passed on unchanged, and this screen closes.
      setResult(resultCode, data)
      finish()
    }
  }

  override fun onPause() {
    // Cleared first so that a pending auto-hide becomes a no-op; the bind listener is detached
    // only when a cameraView exists.
    cameraBound = false
    cameraView?.apply {
      onPause()
      this@CameraPreviewActivity.camera.bindListener = null
    }
    Thread.currentThread().setPriority(threadPriority)
    super.onPause()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Base handling runs first, then PermissionHelper receives the same arguments.
    PermissionHelper.handleResult(requestCode, permissions, grantResults)
  }

  override fun onResume() {
    super.onResume()
    // A fresh preview view on each resume; bindCamera returns early while this is null.
    previewTexture = CameraPreviewView(this)

    val cameraViewChecked = cameraView ?: return
    // The runnable re-posts itself until the view has been laid out with a positive width, then
    // binds the stored facing; any facing other than BACK uses the front camera.
    cameraViewChecked.post(object : Runnable {
      override fun run() {
        if (cameraViewChecked.width <= 0) {
          cameraViewChecked.post(this)
        } else {
          when (cameraState.getCameraFacing()) {
            CameraFacing.BACK -> bindCamera(CameraSelector.DEFAULT_BACK_CAMERA)
            else -> bindCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
          }
        }
      }
    })
  }

  override fun onStart() {
    super.onStart()
    // nothing to implement
  }

  override fun onStop() {
    super.onStop()
    // nothing to implement
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Redraws the camera view after rotation or other configuration changes.
    cameraView?.invalidate()
  }

  override fun onBackPressed() {
    super.onBackPressed()
    setResult(Activity.RESULT_CANCELED)
  }

  override fun onCameraError(exception: Exception?) {
    // Camera errors are only printed; no message is shown to the user.
    exception?.printStackTrace()
  }

  /**
   * Callback fired for switching the camera.
   *
   * @param switchButton The switch button view
   */
  open fun onSwitchCamera(switchButton: View?) {
    // Flips the facing (FRONT to BACK, BACK to FRONT, anything else to FRONT), then binds the
    // selector that matches the new value.
    cameraState.setCameraFacing(
      when (cameraState.getCameraFacing()) {
        CameraFacing.FRONT -> CameraFacing.BACK
        CameraFacing.BACK -> CameraFacing.FRONT
        else -> CameraFacing.FRONT
      })
    when (cameraState.getCameraFacing()) {
      CameraFacing.FRONT -> bindCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
      CameraFacing.BACK -> bindCamera(CameraSelector.DEFAULT_BACK_CAMERA)
      else -> bindCamera(CameraSelector.DEFAULT_FRONT_CAMERA)
    }
  }

  /**
   * Callback for the shutter button.
   *
   * @param button The shutter button view
   */
  open fun onTakePicture(button: View?) {
    // Marks the capture as started in cameraState before handing this activity, which also
    // implements the capture callbacks, to the controller.
    cameraState.beginCapture()
    camera.attachListener(this, this)
  }

  /**
   * Callback for the flash light toggle button.
   *
   * @param flashButton The light toggle button view
   */
  open fun onToggleFlashLight(flashButton: View?) {
    // Cycles AUTO to OFF, OFF to ON, ON to AUTO, and anything else to ON; the mode the controller
    // returns is what gets stored.
    val newMode = when (camera.flashMode) {
      FlashMode.AUTO -> setFlashMode(FlashMode.OFF)
      FlashMode.ON -> setFlashMode(FlashMode.AUTO)
      FlashMode.OFF -> setFlashMode(FlashMode.ON)
      else -> setFlashMode(FlashMode.ON)
    } ?: FlashMode.OFF
    cameraState.setFlashModeSetting(newMode)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      // Reapplied each time focus comes back, so fullscreen returns after another window has had
      // focus.
      cameraView?.systemUiVisibility = (
          // Lay out behind the status bar and hide it
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_FULLSCREEN
        )
    }
  }

  /**
   * Function that triggers the filter panel
   *
   * @param showFilterButton The button used to open the panel
   *
   * @param isChecked The current toggle state of the button
   */
  open fun toggleFilterPanel(showFilterButton: ExpandToggleButton?, isChecked: Boolean){
    // The panel is shown before cameraState is told it started, and cameraState is told it stopped
    // before the panel hides.
    if(isChecked){
      filterPanel?.show()
      cameraState.startFilterPanel()
    } else {
      cameraState.stopFilterPanel()
      filterPanel?.hide()
    }
  }

  open fun finishWithResult(sourceUri: Uri?, resultUri: Uri?) {
    // The settings dump is built on a background task; finishing the export, setting RESULT_OK and
    // finishing run back on the UI thread.
    ThreadUtils.runInBackground(object : ThreadUtils.Task("OnResultSaving") {
      override fun run() {
        val result = EditorSDKResult.ResultBuilder(EditorSDKResult.ResultStatus.EXPORT_DONE)
        result.product = EditorType.PESDK
        result.settingsList = stateHandler.createSettingsListDump()
        result.sourceUri = sourceUri
        result.resultUri = resultUri
        runOnUiThread {
          stateHandler.obtainSettings(ProgressState::class.java).finishExport()
          setResult(Activity.RESULT_OK, result.intent)
          finish()
        }
      }
    })
  }

  /**
   * Applies the selected filter and updates the intensity slider.
   *
   * @param item The panel item from the filter list
   */
  open fun onFilterSelected(item: PanelItem?) {
    if (item != null) {
      // An item that does not resolve in the FilterAsset map returns without changing anything.
      val filter = item.getData<FilterAsset>((stateHandler.getSettings(AssetConfig::class.java).getAssetMap(FilterAsset::class.java))) ?: return

      val oldFilter = filterSettings.getFilterAsset()
      val intensity = filter.getValue()
      intensitySlider?.setSnapValue(intensity)

      // If the new default equals the old one, only the neutral point moves and the stored
      // intensity stays as it is. Otherwise, for example old 1.0 and new 0.5, filterIntensity
      // becomes 0.5 and the slider animates there.
      if(intensity == oldFilter.getValue()){
        intensitySlider?.setNeutralStartPoint(filter.getNeutralStartPoint())
      } else {
        intensitySlider?.setSnapValue(intensity)
        filterSettings.filterIntensity = intensity
        animateSliderValues(intensity, filter.getNeutralStartPoint())
      }

      // Stored after the intensity is handled; the list then scrolls to the item and the slider
      // fades according to isBarVisible.
      filterSettings.setFilterAsset(filter)
      filterList?.scrollEntityIntoView(item)
      animateSliderAlpha(filter.isBarVisible)
      delayedRunner.restart(3000)
    }
  }

  /**
   * Fires the gallery intent.
   *
   * @param button The gallery button view
   */
  open fun openGallery(button: GalleryButton?) {
    val intent = Intent(Intent.ACTION_PICK)
    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
    intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
    try {
      // Request code 1 matches the gallery branch of onActivityResult. onGalleryOpened runs only
      // when a picker started; otherwise a toast is shown and the state is left as it was.
      startActivityForResult(intent, 1)
      cameraState.onGalleryOpened()
    } catch (e: ActivityNotFoundException) {
      Toast.makeText(AppContext.getContext(), R.string.noImagePicker, Toast.LENGTH_LONG).show()
    }
  }

  private fun loadImageSource(sourceUri: Uri?) {
    // The URI is written first so that the settings dump handed to the editor contains it.
    val loadSettings = stateHandler[LoadSettings::class]
    loadSettings.sourceUri = sourceUri

    val cameraSettings = stateHandler[CameraSettings::class]
    if (cameraSettings.isEditorEnabled()) {
      val settingsList = stateHandler.createSettingsListDump()
      val launcher: SettingsListLauncher = SettingsListLauncher(this)
      launcher.setSettingsList(settingsList)
      launcher.startForResult(this, 2)
    } else {
      // Without the editor, the picked or captured URI is returned as both source and result.
      finishWithResult(sourceUri, sourceUri)
    }
  }

  /**
   * Binds the camera to the preview view.
   *
   * @param cameraSelector Selects the front or back camera.
   */
  fun bindCamera(cameraSelector: CameraSelector) {
    // Returns without binding when onResume has not yet created the preview view or when there is
    // no cameraView.
    val previewTexture = previewTexture ?: return
    val cameraView = cameraView ?: return
    Log.i("CameraActivity", "onResume: " + Size(cameraView.getWidth(), cameraView.getHeight()))

    // Use-case binding waits for the camera provider, while the view preview, flash, cameraBound,
    // listener and startPreview below are all set up right away.
    camera.runWhenProviderReady {
      val preview = Preview.Builder().setTargetRotation(Surface.ROTATION_90).build().also {
        previewTexture.setPreview(it)
      }
      camera.bindUseCases(this@CameraPreviewActivity, preview, cameraSelector)
    }
    cameraView.setPreview(previewTexture)

    setFlashMode(cameraState.getFlashModeSetting())
    cameraBound = true
    camera.bindListener = this
    cameraView.startPreview()
  }

  protected open fun requestWriteStoragePermission() {
    // When a rationale is due, only a toast is shown; otherwise a dialog offers to open this app's
    // details page in system settings, which happens only if the callback receives true.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Toast.makeText(this, getString(CommonR.string.permissionRationale), Toast.LENGTH_LONG).show()
    } else {
      val rootView: View = findViewById(R.id.rootView)
      PermissionDialog(this)
        .setCallback {
          if (it) {
            val intent = Intent()
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.setData(Uri.fromParts("package", getPackageName(), null))
            startActivity(intent)
          }
        }
        .show(
          rootView,
          getString(CommonR.string.permissionDialogTitle),
          getString(CommonR.string.permissionMessage),
          getString(CommonR.string.permissionGrant),
          getString(CommonR.string.permissionCancel)
        )
    }
  }
}
