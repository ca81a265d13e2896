package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.net.Uri
import geometry.CropTransform
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.loadedStateHandler
import ly.img.android.pesdk.backend.model.constant.OutputImageFormat
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.ui.panels.ToolPanelsTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBitmapRegionDecoder
import java.io.File
import java.util.concurrent.CountDownLatch
import javax.imageio.ImageIO
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PhotoExportTest {

    /**
     * Exports a 400x300 (or [width] x [height]) photo cropped to its middle, e.g. 300x150 (upright,
     * after a turn by [angle]) through the headless render chain.
     */
    private fun export(format: OutputImageFormat, angle: Int = 0, width: Int = 400, height: Int = 300, resolveFormat: Boolean = false): File {
        val output = File.createTempFile("export", format.exportFormat.fileSuffix)
        val stateHandler = loadedStateHandler(width, height)
        stateHandler[PhotoEditorSaveSettings::class].setImageExportFormat(format)
        stateHandler[TransformSettings::class].angle = angle
        stateHandler[TransformSettings::class].setCropRect(CropTransform(0.125, 0.25, 0.875, 0.75, 2f))
        val saveState = stateHandler[EditorSaveState::class]
        // The editor's save button resolves the set format again before it exports.
        if (resolveFormat) saveState.reset()
        saveState.outputUri = Uri.fromFile(output)

        val saved = CountDownLatch(1)
        thread {
            saveState.startExport(RuntimeEnvironment.getApplication(), EditorSaveState.SaveCallback { _, _, _ -> saved.countDown() }, null)
        }
        idleUntil { saved.count == 0L }
        return output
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

    @Test
    @Config(shadows = [RegionRecorder::class])
    fun exportsATurnedCropTurned() {
        RegionRecorder.regions.clear()
        val image = ImageIO.read(export(OutputImageFormat.PNG, 90))
        assertEquals(300, image.width)
        assertEquals(150, image.height)
        // The upright 300x150 crop covers a standing 150x300 part of the image.
        assertEquals(Rect(125, 0, 275, 300), RegionRecorder.regions.first())
    }

    @Test
    @Config(shadows = [ToolPanelsTest.MagentaFrames::class])
    fun exportsJpegDownToTheCropBottom() {
        // The 75x4300 crop is cut in rows of 1408 px (rounded up to 64, less one block over 1448).
        val image = ImageIO.read(export(OutputImageFormat.JPEG, width = 100, height = 8600, resolveFormat = true))
        assertEquals(4300, image.height)
        // The last rows are read from the GL too, so they are magenta, not left black.
        assertEquals(255.0, (image.getRGB(37, 4299) shr 16 and 0xFF).toDouble(), 16.0)
    }

    @Implements(BitmapRegionDecoder::class)
    class RegionRecorder : ShadowBitmapRegionDecoder() {
        @Implementation
        override fun decodeRegion(rect: Rect, options: BitmapFactory.Options?): Bitmap {
            regions += Rect(rect)
            return super.decodeRegion(rect, options)
        }

        companion object {
            val regions = mutableListOf<Rect>()
        }
    }
}
