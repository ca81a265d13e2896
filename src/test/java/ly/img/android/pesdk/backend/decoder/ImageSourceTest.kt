/*
 * Tests ImageSource on files written to a temporary folder. A real PNG must be recognised as a
 * supported PNG with its size and be decoded scaled down. Arbitrary bytes must be reported as
 * unsupported.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBitmapFactory

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageSourceTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun decodesAFileToTheAskedSizeAndTellsItsFormat() {
        val file = File(folder.root, "picture.png")
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val source = ImageSource.create(Uri.fromFile(file))

        assertTrue(source.isSupportedImage())
        assertEquals(ImageFileFormat.PNG, source.imageFormat)
        assertEquals(400, source.size.width)

        // Fitting 400 x 200 into 100 x 100 scales both sides by a quarter, giving 100 x 50, so
        // (50, 25) is the centre.
        val bitmap = source.getBitmap(100, 100, true)!!
        assertEquals(100, bitmap.width)
        assertEquals(50, bitmap.height)
        assertEquals(Color.RED, bitmap.getPixel(50, 25))
    }

    @Test
    fun dataThatIsNoImageIsNotSupported() {
        // LoadState tells images from videos by this. Legacy BitmapFactory gives any data a size
        // unless told to refuse what it can't read, as the real decoder does.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        // Sixty-four bytes counting 0 to 63 form no image header; the .mp4 name stands for a video
        // reaching the image path.
        val file = File(folder.root, "clip.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val source = ImageSource.create(Uri.fromFile(file))
        assertFalse(source.isSupportedImage())
        assertEquals(ImageFileFormat.UNSUPPORTED, source.imageFormat)
    }
}
