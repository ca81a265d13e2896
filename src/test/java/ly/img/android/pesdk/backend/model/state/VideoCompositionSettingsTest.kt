/*
 * Tests how VideoCompositionSettings lays its clips end to end, how VideoState keeps a seek inside
 * the part it plays, and how loading the same source again takes the trim off a part. The first
 * two tests build a handler with no context and add clips by hand. The third uses the application
 * context and a test video registered with TestMainApplication, then waits in idleUntil until
 * loading has filled the composition.
 */
package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import com.altanix.app.TestMainApplication
import java.io.File
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.model.VideoClip
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoCompositionSettingsTest {

    /**
     * One second in nanoseconds.
     */
    private val second = 1_000_000_000L

    @Test
    fun partsFollowEachOtherInListOrder() {
        val handler = StateHandler(null, object : SettingsList(EditorType.VESDK) {})
        handler[VideoState::class] // registered first, as in the editor
        val composition = handler[VideoCompositionSettings::class]
        // This clip runs from 1 s to 4 s of its source, so it lasts 3 s and, as the first part,
        // spans 0 to 3 s of the composition.
        composition.addVideo(VideoClip(Uri.parse("file:///sdcard/a.mp4"), 1 * second, 4 * second))
        composition.addVideo(VideoClip(Uri.parse("file:///sdcard/b.mp4"), 0L, 2 * second))
        val (first, last) = composition.videoList

        assertEquals(3 * second, first.endTime)
        // The 2 s second clip starts where the first ends, so it spans 3 s to 5 s.
        assertEquals(3 * second to 5 * second, last.startTime to last.endTime)
        assertEquals(5 * second, composition.totalDuration)
        assertSame(last, composition.getPart(4 * second))
        // Composition time 4 s lies 1 s into the part that starts at 3 s; that part begins at 0 of
        // its source, so the local time is 1 s.
        assertEquals(1 * second, last.toLocalTime(4 * second, true))

        composition.moveVideo(last, 0)
        // After the move the 2 s clip spans 0 to 2 s and the 3 s clip follows from 2 s to 5 s.
        assertEquals(2 * second to 5 * second, first.startTime to first.endTime)
        assertSame(first, composition.getPart(4 * second))
        // 4 s now lies 2 s into the part starting at 2 s; adding its 1 s start in the source gives
        // a local time of 3 s.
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
        // The same part is assigned twice; the test's name and the seek below expect the second
        // assignment still to take effect.
        videoState.video = part

        // Trimming the part to 4 s widens the range a seek is kept in.
        part.trimEnd = 4 * second
        // 3 s lies past the clip's original 2 s end but inside the new 4 s trim end, so the seek
        // is asserted to come back unchanged.
        videoState.requestSeek(3 * second)
        assertEquals(3 * second, videoState.playerTime)
    }

    @Test
    fun aTrimmedPartOfTheSourceLoadedAgainCoversTheWholeSource() {
        val video = TestMainApplication.putVideo(File.createTempFile("video", ".mp4"), 320, 240, 2)
        val handler = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(EditorType.VESDK) {})
        handler[LoadSettings::class].sourceUri = video
        handler[LoadState::class]
        val composition = handler[VideoCompositionSettings::class]
        // The stage is given a 320x240 size and marked ready before the test waits for the loaded
        // part to appear.
        handler[EditorShowState::class].setStageSize(0, 0, 320, 240).markReady()
        idleUntil { composition.videoList.isNotEmpty() }
        val part = composition.videoList.single()
        part.trimStart = second / 2

        // Loading the same source again takes the trim off the part.
        handler[LoadSettings::class].sourceUri = video
        idleUntil { part.trimStart == 0L }
        // The composition is not dirty once the trim is taken off again.
        assertFalse(composition.isDirty())
        // With the flag set to true, 3 s is asserted to come back as 2 s, since the untrimmed part
        // now covers the whole source.
        assertEquals(2 * second, part.toLocalTime(3 * second, true))
    }
}
