package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.VideoClip
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoCompositionSettingsTest {

    private val second = 1_000_000_000L

    @Test
    fun partsFollowEachOtherInListOrder() {
        val handler = StateHandler(null, object : SettingsList(EditorType.VESDK) {})
        handler[VideoState::class] // registered first, as in the editor
        val composition = handler[VideoCompositionSettings::class]
        composition.addVideo(VideoClip(Uri.parse("file:///sdcard/a.mp4"), 1 * second, 4 * second))
        composition.addVideo(VideoClip(Uri.parse("file:///sdcard/b.mp4"), 0L, 2 * second))
        val (first, last) = composition.videoList

        assertEquals(3 * second, first.endTime)
        assertEquals(3 * second to 5 * second, last.startTime to last.endTime)
        assertEquals(5 * second, composition.totalDuration)
        assertSame(last, composition.getPart(4 * second))
        assertEquals(1 * second, last.toLocalTime(4 * second, true))

        composition.moveVideo(last, 0)
        assertEquals(2 * second to 5 * second, first.startTime to first.endTime)
        assertSame(first, composition.getPart(4 * second))
        assertEquals(3 * second, first.toLocalTime(4 * second, true))
    }

    @Test
    fun aPartSelectedAgainStillSetsThePlaybackRange() {
        val handler = StateHandler(null, object : SettingsList(EditorType.VESDK) {})
        val videoState = handler[VideoState::class]
        val composition = handler[VideoCompositionSettings::class]
        composition.addVideo(VideoClip(Uri.parse("file:///sdcard/a.mp4"), 0L, 2 * second))
        val part = composition.videoList.single()
        videoState.video = part
        videoState.video = part

        // Trimming the part to 4 s widens the range a seek is kept in.
        part.trimEnd = 4 * second
        videoState.requestSeek(3 * second)
        assertEquals(3 * second, videoState.playerTime)
    }
}
