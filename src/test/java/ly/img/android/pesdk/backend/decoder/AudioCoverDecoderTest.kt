/*
 * Tests reading an audio file's title tag and embedded cover picture under Robolectric, with the
 * media retriever shadow replaced by one that also returns a cover. The test stores a title and
 * cover bytes for a file URI and reads the title through AudioSource. It then decodes the cover
 * through AudioCoverDecoder and checks the cover's size and colour.
 */
package ly.img.android.pesdk.backend.decoder

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Robolectric's retriever has tags but no embedded picture; this one adds the cover.
 */
@Implements(MediaMetadataRetriever::class)
class CoverRetrieverShadow : ShadowMediaMetadataRetriever() {
    /**
     * Robolectric routes MediaMetadataRetriever.getEmbeddedPicture calls here, so the decoder
     * receives the bytes stored in cover.
     */
    @Implementation
    protected fun getEmbeddedPicture(): ByteArray? = cover

    companion object {
        /**
         * Shared by every retriever and not reset here, so any later use of this shadow sees the
         * last cover a test set.
         */
        var cover: ByteArray? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [CoverRetrieverShadow::class])
class AudioCoverDecoderTest {
    @Test
    fun readsCoverAndTitleOfAnAudioFile() {
        val uri = Uri.parse("file:///music/song.m4a")
        val context = RuntimeEnvironment.getApplication()
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri), MediaMetadataRetriever.METADATA_KEY_TITLE, "Evening Song")
        CoverRetrieverShadow.cover = ByteArrayOutputStream().also {
            Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()

        val source = AudioSource.create(uri)
        assertEquals("Evening Song", source.fetchMetadata().title)

        val decoder = AudioCoverDecoder(context, source)
        assertEquals(32, decoder.size.width)
        // Asking for 64 x 64 on a 32 x 16 cover keeps the 2:1 aspect, so the result is 64 x 32.
        val cover = decoder.getBitmap(64, 64, true, null)!!
        assertEquals(64, cover.width)
        assertEquals(32, cover.height)
        assertEquals(Color.YELLOW, cover.getPixel(10, 10))
    }
}
