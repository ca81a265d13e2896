/*
 * Tests how AssetConfig treats assets that share an id and how it survives a Parcel round trip,
 * including lookups of an unknown id.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import config.requireAssetById
import ly.img.android.pesdk.backend.model.config.CropAspect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AssetConfigTest {

    @Test
    fun aKnownAssetIsReplacedOnlyWhenAskedAndTravelsThroughAParcel() {
        val config = AssetConfig()
        config.addAsset(CropAspect("square", 1, 1))
        // A second asset with an id already present is ignored, so the square keeps the ratio 1 of
        // 1:1.
        config.addAsset(CropAspect("square", 4, 3))
        assertEquals(1f, config.requireAssetById(CropAspect::class, "square").ratio)
        // Passing true replaces the existing square with 16:9, and the parcelled copy must carry
        // that replacement.
        config.addAsset(true, CropAspect("square", 16, 9))

        val parcel = Parcel.obtain()
        config.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val copy = AssetConfig.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(16f / 9f, copy.requireAssetById(CropAspect::class, "square").ratio)
        // getAssetById gives null for an unknown id, while requireAssetById throws, as the next
        // test shows.
        assertNull(copy.getAssetById(CropAspect::class.java, "wide"))
    }

    @Test(expected = NoSuchElementException::class)
    fun requiringAnUnknownAssetThrows() {
        AssetConfig().requireAssetById(CropAspect::class, "wide")
    }
}
