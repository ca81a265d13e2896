package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import geometry.CropTransform
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.constant.OutputImageFormat
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.CountDownLatch
import javax.imageio.ImageIO
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PhotoExportTest {

    /**
     * Exports a 400x300 photo cropped to its middle 300x150 through the headless render chain.
     */
    private fun export(format: OutputImageFormat): File {
        val context = RuntimeEnvironment.getApplication()
        val source = File.createTempFile("source", ".png")
        source.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val output = File.createTempFile("export", format.exportFormat.fileSuffix)

        val stateHandler = StateHandler(context, object : SettingsList(EditorType.PESDK) {})
        stateHandler[LoadSettings::class].sourceUri = Uri.fromFile(source)
        stateHandler[PhotoEditorSaveSettings::class].setImageExportFormat(format)
        val saveState = stateHandler[EditorSaveState::class]
        saveState.outputUri = Uri.fromFile(output)
        val transformSettings = stateHandler[TransformSettings::class]
        // As in the editor: once it shows, the load state reads the source and the crop learns the
        // image size.
        stateHandler[LoadState::class]
        stateHandler[EditorShowState::class].markReady()
        idleUntil { !transformSettings.exportSize.isEmpty }
        transformSettings.setCropRect(CropTransform(0.125, 0.25, 0.875, 0.75, 2f))

        val saved = CountDownLatch(1)
        thread { saveState.startExport(context, EditorSaveState.SaveCallback { _, _, _ -> saved.countDown() }, null) }
        idleUntil { saved.count == 0L }
        return output
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun exportsJpegInTheCropSize() {
        val image = ImageIO.read(export(OutputImageFormat.JPEG))
        assertEquals(300, image.width)
        assertEquals(150, image.height)
    }

    @Test
    fun exportsPngInTheCropSize() {
        val image = ImageIO.read(export(OutputImageFormat.PNG))
        assertEquals(300, image.width)
        assertEquals(150, image.height)
    }
}
