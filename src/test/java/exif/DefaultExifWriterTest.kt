/*
 * Checks how DefaultExifWriter joins a source image's EXIF with a rendered JPEG. The first test
 * sets orientation on the writer, writes to a buffer, then reads the result with ExifInterface and
 * compares the tail bytes. The second passes a source with no EXIF and expects the rendered bytes
 * copied unchanged.
 */
package exif

import android.media.ExifInterface
import ly.img.android.pesdk.backend.exif.ExifTags
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DefaultExifWriterTest {

    /**
     * Each Int is cut to its low 8 bits, so 0xFF becomes the byte -1.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    /** A JPEG with only an EXIF segment whose IFD0 holds orientation 6 and a camera make. */
    private val rotatedSource = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x2E) + "Exif\u0000\u0000".toByteArray() +
        bytes(0x4D, 0x4D, 0x00, 0x2A, 0x00, 0x00, 0x00, 0x08, 0x00, 0x02,
            0x01, 0x0F, 0x00, 0x02, 0x00, 0x00, 0x00, 0x04, 0x41, 0x42, 0x43, 0x00,
            0x01, 0x12, 0x00, 0x03, 0x00, 0x00, 0x00, 0x01, 0x00, 0x06, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0xFF, 0xD9)

    @Test
    fun exportKeepsSourceExifWithOrientationReset() {
        // An 8-byte rendered image with no EXIF segment of its own.
        val rendered = bytes(0xFF, 0xD8, 0xFF, 0xDB, 0x00, 0x02, 0xFF, 0xD9)
        val writer = DefaultExifWriter()
        // The value set on the writer replaces the source's orientation, while other source tags
        // such as the make are kept.
        writer[ExifTags.ExifTag.ORIENTATION] = ExifInterface.ORIENTATION_NORMAL.toShort()
        val out = ByteArrayOutputStream()
        writer.writeExif(ByteArrayInputStream(rotatedSource), ByteArrayInputStream(rendered), out, true)

        // The output is read back with the platform's ExifInterface, so the check does not depend
        // on the writer's own reader.
        val exif = ExifInterface(ByteArrayInputStream(out.toByteArray()))
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1))
        assertEquals("ABC", exif.getAttribute(ExifInterface.TAG_MAKE))
        // The rendered image follows the EXIF segment unchanged.
        assertArrayEquals(rendered.copyOfRange(2, rendered.size), out.toByteArray().let { it.copyOfRange(it.size - 6, it.size) })
    }

    @Test
    fun sourceWithoutExifGivesPlainCopy() {
        val rendered = bytes(0xFF, 0xD8, 0xFF, 0xDB, 0x00, 0x02, 0xFF, 0xD9)
        val out = ByteArrayOutputStream()
        // The source here has no EXIF segment, so nothing is added and the output equals rendered
        // byte for byte.
        DefaultExifWriter().writeExif(ByteArrayInputStream(bytes(0x89, 0x50, 0x4E, 0x47)), ByteArrayInputStream(rendered), out, false)
        assertArrayEquals(rendered, out.toByteArray())
    }
}
