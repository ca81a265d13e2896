/*
 * Tests TransformSettings on a loaded 1000 x 500 image. It covers a relative crop combined with a
 * quarter turn, a fixed aspect fitted to the turned image, and undo of a crop. loadedTransform
 * loads the source directly and passes the LoadState to onSourceInfoLoaded, so the crop knows the
 * image size before any test step.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import geometry.CropRect
import geometry.CropTransform
import java.io.File
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.config.CropAspect
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TransformSettingsTest {
    @get:Rule
    val folder = TemporaryFolder()

    /** TransformSettings of an editor that loaded a 1000 x 500 image. */
    private fun loadedTransform(): TransformSettings {
        val file = File(folder.root, "image.png")
        Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val handler = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(EditorType.PESDK) {})
        handler[LoadSettings::class].sourceUri = Uri.fromFile(file)
        val loadState = handler[LoadState::class].apply { loadSource() }
        // Calling onSourceInfoLoaded by hand gives the transform the loaded image size before the
        // test sets a crop.
        return handler[TransformSettings::class].apply { onSourceInfoLoaded(loadState) }
    }

    private fun assertRect(left: Float, top: Float, right: Float, bottom: Float, rect: CropRect) {
        assertEquals(left, rect.left, 0.01f)
        assertEquals(top, rect.top, 0.01f)
        assertEquals(right, rect.right, 0.01f)
        assertEquals(bottom, rect.bottom, 0.01f)
    }

    @Test
    fun cropAndRotationGiveTheCropRectInImageSpace() {
        val transform = loadedTransform()
        // Relative bounds 0.1, 0.2, 0.5 and 0.6 of the 1000 x 500 image give (100, 100) to (500,
        // 300).
        transform.setCropRect(CropTransform(0.1, 0.2, 0.5, 0.6, 2f))
        transform.angle = 90

        // Upright the crop is 400 x 200 around (300, 200); on the image it lies turned, 200 x 400.
        assertRect(100f, 100f, 500f, 300f, transform.getCropRect(CropRect.obtain()))
        // With an identity matrix the rect comes back turned 90 degrees about its centre (300,
        // 200): 200 wide and 400 high, spanning 200 to 400 across and 0 to 400 down.
        assertRect(200f, 0f, 400f, 400f, transform.obtainCropRect(Matrix()))
        // The transformation turns the image so that the crop stands upright again.
        assertRect(100f, 100f, 500f, 300f, transform.obtainCropRect(transform.obtainTransformation()))
        // The export width is the crop's upright width, 400.
        assertEquals(400, transform.exportSize.width)
    }

    @Test
    fun aFixedAspectTakesTheLargestCentredCropOfTheTurnedImage() {
        val transform = loadedTransform()
        // A freshly loaded image starts with a crop that is not unmatched.
        assertFalse(transform.isCropUnmatched())
        transform.angle = 90
        transform.setCropAspect(CropAspect("square", 1, 1))

        // Turned, the image is 500 wide and 1000 high: the square is 500 x 500 around its centre.
        assertRect(250f, 0f, 750f, 500f, transform.getCropRect(CropRect.obtain()))
        // The 500 x 500 square leaves part of the turned image out, and the crop is now reported
        // as unmatched.
        assertTrue(transform.isCropUnmatched())
    }

    @Test
    fun undoPutsTheCropBackAndTellsItWasReverted() {
        val transform = loadedTransform()
        val handler = transform.stateHandler
        val history = handler[HistoryState::class]
        val events = mutableListOf<String>()
        // Only STATE_REVERTED events are collected, so the list shows that the undo sent exactly
        // one.
        handler.addEventCallback({ event, _ -> events.add(event) }, "TransformSettings.STATE_REVERTED")
        history.setTrackedClasses(0, TransformSettings::class.java)

        transform.setCropRect(CropTransform(0.0, 0.0, 0.5, 0.5, 2f))
        history.commitChange(0)
        history.undo(0)

        // The crop returns to the full 1000 x 500 image it had when tracking began.
        assertRect(0f, 0f, 1000f, 500f, transform.getCropRect(CropRect.obtain()))
        assertEquals(listOf("TransformSettings.STATE_REVERTED"), events)
    }
}
