/*
 * Tests ImageSize's rotation handling, parceling and empty value. A quarter turn must keep the raw
 * dimensions while reporting swapped ones, and it must survive a Parcel round trip with its bitmap
 * config.
 */
package ly.img.android.pesdk.backend.model

import android.graphics.Bitmap
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImageSizeTest {
    @Test
    fun quarterTurnSwapsAxesAndSurvivesParcel() {
        // A rotation of 90 swaps the axes: 4000 x 3000 reports width 3000 and height 4000, and it
        // equals an unrotated 3000 x 4000 size.
        val size = ImageSize(4000, 3000, Bitmap.Config.RGB_565, 90)
        assertEquals(3000, size.width)
        assertEquals(4000, size.height)
        assertEquals(ImageSize(3000, 4000, Bitmap.Config.RGB_565, 0), size)

        val parcel = Parcel.obtain()
        size.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = ImageSize.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(size, read)
        // realWidth still gives the stored 4000 from before the turn.
        assertEquals(4000, read.realWidth)
        assertEquals(Bitmap.Config.RGB_565, read.config)
    }

    @Test
    fun emptySizeHasAspectOne() {
        assertTrue(ImageSize.EMPTY.isEmpty)
        assertEquals(1f, ImageSize.EMPTY.aspectRatio)
    }
}
