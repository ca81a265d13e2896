/*
 * Tests the camera screen under Robolectric, from opening to handing the photo on. Before each
 * test, the process-wide CameraController cache is cleared by reflection and the camera permission
 * is granted. openCamera then starts CameraPreviewActivity with a SettingsList in its intent and
 * runs the main looper. nextPhoto registers an in-memory stream for the first MediaStore image URI
 * so a capture's bytes can be checked, and editorSettings reads back the SettingsList the editor
 * was started with. The tests cover preview sizes, shutter, flash, camera switch, live filter,
 * focus failure, gallery pick and a refused storage permission.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.Color
import android.os.Build
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.core.FocusMeteringAction
import cameraconfig.CameraFacing
import cameraconfig.FlashMode
import camerapreview.R
import ly.img.android.EditorType
import filter.ColorFilterAsset
import ly.img.android.acs.CameraController
import ly.img.android.acs.CameraPreviewView
import ly.img.android.pesdk.backend.model.EditorSDKResult
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.CameraSettings
import ly.img.android.pesdk.backend.model.state.CameraState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.pngFile
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.FilterItemData
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.PermissionDialog
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.BufferCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CameraPreviewActivityTest {
    /**
     * The test application, used for permissions, intents and the content resolver.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshCameraWithPermission() {
        // The controller lives once per process: each test starts with a new one, as a new process would.
        (CameraController::class.java.getDeclaredField("instanceHolder").apply { isAccessible = true }.get(null) as BufferCache<*>).clear()
        // Granted before each test so the camera can open; single tests withdraw it later where
        // they need to.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens the camera screen the way a caller starts it: with its SettingsList in the intent. */
    private fun openCamera(editorEnabled: Boolean = true, configure: (SettingsList) -> Unit = {}): CameraPreviewActivity {
        val settingsList = object : SettingsList(EditorType.PESDK) {}
        (settingsList.getSettings(CameraSettings::class.java) as CameraSettings).setEditorEnabled(editorEnabled)
        configure(settingsList)
        val intent = Intent(app, CameraPreviewActivity::class.java)
            .putExtra(EditorSDKResult.ExtraKeyNames.settingsListName, settingsList)
        // setup runs create, start and resume before the looper is idled.
        val activity = Robolectric.buildActivity(CameraPreviewActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    /**
     * There is one controller per process, so this is the instance the activity uses.
     */
    private val CameraPreviewActivity.camera get() = CameraController.getInstance(this)

    private fun CameraPreviewActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** Where the photo is written: the first entry made in the device's photos, kept in memory. */
    private fun nextPhoto(): Pair<Uri, ByteArrayOutputStream> {
        // The first row of the external images table, where the capture is expected to insert.
        val uri = Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1")
        // Registering the stream sends writes to that URI into memory, where their size is
        // checked.
        return uri to ByteArrayOutputStream().also { shadowOf(app.contentResolver).registerOutputStream(uri, it) }
    }

    /** The SettingsList the editor was started with. */
    private fun CameraPreviewActivity.editorSettings(): SettingsList {
        // Reads the last activity started for a result; it must be EditorActivity with request
        // code 2.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(EditorActivity::class.java.name, started.intent.component!!.className)
        assertEquals(2, started.requestCode)
        return started.intent.getParcelableExtra(EditorSDKResult.ExtraKeyNames.settingsListName)!!
    }

    @Test
    fun openedScreenBindsThePreviewToTheBackCamera() {
        val activity = openCamera()
        // The preview got a surface of the back camera's size.
        assertEquals(1600, activity.camera.previewSize.width)
        assertEquals(1200, activity.camera.previewSize.height)
        assertFalse(activity.camera.isFrontCamera)
    }

    @Test
    fun shutterTakesAPhotoThatOpensTheEditor() {
        val activity = openCamera()
        val (photo, bytes) = nextPhoto()
        activity.click(R.id.shutter)
        // The editor receives the captured photo's URI as its source, and the stream holds the
        // written bytes.
        assertEquals(photo, (activity.editorSettings().getSettings(LoadSettings::class.java) as LoadSettings).sourceUri)
        assertTrue(bytes.size() > 0)
    }

    @Test
    fun withoutTheEditorTheShutterReturnsThePhotoToTheCaller() {
        val activity = openCamera(editorEnabled = false)
        val (photo, bytes) = nextPhoto()
        activity.click(R.id.shutter)
        // Finishing follows the capture's asynchronous work, so the looper runs until the activity
        // finishes.
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = EditorSDKResult(shadowOf(activity).resultIntent)
        // Without the editor, the photo URI is both the source and the result, and no other
        // activity is started.
        assertEquals(photo, result.sourceUri)
        assertEquals(photo, result.getResultUri())
        assertTrue(bytes.size() > 0)
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun flashButtonCyclesTheModes() {
        val activity = openCamera()
        val label = activity.findViewById<TextView>(R.id.flashLabel)
        // Three clicks step through OFF, ON and AUTO, and each mode is paired with its label text.
        val seen = (1..3).map {
            activity.click(R.id.flashButton)
            activity.stateHandler[CameraState::class].getFlashModeSetting() to label.text.toString()
        }
        assertEquals(listOf(FlashMode.OFF to "Off", FlashMode.ON to "On", FlashMode.AUTO to "Auto"), seen)
        // The last mode also reaches the controller.
        assertEquals(FlashMode.AUTO, activity.camera.flashMode)
    }

    @Test
    fun switchFlipsBetweenBackAndFrontCamera() {
        val activity = openCamera()
        // Each click on the source view flips the facing; the front preview is 1280 wide and the
        // back one 1600.
        activity.click(R.id.sourceView)
        assertEquals(CameraFacing.FRONT, activity.stateHandler[CameraState::class].getCameraFacing())
        assertTrue(activity.camera.isFrontCamera)
        assertEquals(1280, activity.camera.previewSize.width)

        activity.click(R.id.sourceView)
        assertEquals(CameraFacing.BACK, activity.stateHandler[CameraState::class].getCameraFacing())
        assertFalse(activity.camera.isFrontCamera)
        assertEquals(1600, activity.camera.previewSize.width)
    }

    @Test
    fun liveFilterAndItsIntensityReachThePreviewState() {
        // The filter asset and the list entry share the identifier test_duotone, which links the
        // entry to the asset.
        val duotone = ColorFilterAsset("test_duotone", Color.YELLOW, Color.BLUE)
        val entry = FilterItemData("test_duotone", "Duotone")
        val activity = openCamera { settingsList ->
            (settingsList.getSettings(AssetConfig::class.java) as AssetConfig).addAsset(duotone)
            (settingsList.getSettings(UiConfigFilter::class.java) as UiConfigFilter).setFilters(listOf(entry))
        }
        val list = activity.findViewById<HorizontalListView>(R.id.filterList)
        (list.adapter as AssetListAdapter).dispatchOnItemClick(entry)
        idle()

        // The preview draws from the state of the view it is in.
        val preview = activity.findViewById<ViewGroup>(R.id.cameraView).getChildAt(0) as CameraPreviewView
        val filterSettings = preview.stateHandler[FilterSettings::class]
        // assertSame checks that the preview holds the very asset instance that was added.
        assertSame(duotone, filterSettings.getFilterAsset())

        val slider = activity.findViewById<SeekSlider>(R.id.intensitySlider)
        // A tap at 30 percent of the slider width must give a value below 0.5, copied exactly to
        // the filter intensity.
        val x = slider.width * 0.3f
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5f, 0))
        assertTrue(slider.value < 0.5f)
        assertEquals(slider.value, filterSettings.filterIntensity, 0f)
    }

    @Test
    fun focusOnACameraThatCannotOpenReportsFailure() {
        val activity = openCamera()
        // Permission is withdrawn once the screen is open; the focus attempt must then report
        // false to the listener.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        var focused: Boolean? = null
        activity.camera.focusListener = object : CameraController.FocusListener {
            override fun onFocusResult(result: Boolean, cameraController: CameraController) {
                focused = result
            }
        }
        activity.camera.focusOn(FocusMeteringAction())
        idle()
        assertEquals(false, focused)
    }

    @Test
    fun galleryPickIsLoadedLikeACapture() {
        val activity = openCamera()
        activity.click(R.id.galleryButton)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picked = Uri.fromFile(pngFile(40, 30))
        // The picked PNG is delivered as the pick's result, and the editor must be started with
        // its URI as the source.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        idle()
        assertEquals(picked, (activity.editorSettings().getSettings(LoadSettings::class.java) as LoadSettings).sourceUri)
    }

    @Test
    fun refusedStoragePermissionShowsThePermissionDialog() {
        // Below Android 10 the photo needs the write-storage permission, which is refused here.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to Android 9 through reflection; finally restores the real value so later
        // tests see it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            val activity = openCamera()
            activity.click(R.id.shutter)
            val root = activity.findViewById<ViewGroup>(R.id.rootView)
            // A PermissionDialog among the root's children shows the refusal, and no editor
            // starts.
            assertTrue((0 until root.childCount).any { root.getChildAt(it) is PermissionDialog })
            assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
