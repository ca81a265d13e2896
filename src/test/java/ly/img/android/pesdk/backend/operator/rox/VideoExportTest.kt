/*
 * Checks that exporting a loaded video in the video editor goes through RoxSaverVideo and sets up
 * an encoder at the source size. A fake 320x240 AVC track is registered with Robolectric's
 * MediaExtractor shadow, device codecs are registered through TestMainApplication with a callback
 * that captures the encoder's format, and each step waits for background work with idleUntil. The
 * export runs on its own thread while the test thread waits.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.media.MediaFormat
import android.net.Uri
import com.altanix.app.TestMainApplication
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoExportTest {

    /**
     * A video editor export of a 320x240 clip goes to the video saver, which sets up the device's
     * video encoder for that size.
     */
    @Test
    fun videoExportGoesThroughTheVideoSaver() {
        val context = RuntimeEnvironment.getApplication()
        var encoderFormat: MediaFormat? = null
        // The callback stores the MediaFormat it receives, for the width check at the end.
        TestMainApplication.registerDeviceCodecs { encoderFormat = it }
        val video = Uri.fromFile(File.createTempFile("video", ".mp4"))
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240).apply {
            // MediaFormat durations are in microseconds, so this track lasts one second, at 10
            // frames per second.
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
            setInteger(MediaFormat.KEY_FRAME_RATE, 10)
        }
        // The track is bound to the data source of the same URI that is loaded below, with 64
        // bytes of sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, video, null), format, ByteArray(64))

        val stateHandler = StateHandler(context, object : SettingsList(EditorType.VESDK) {})
        stateHandler[LoadSettings::class].sourceUri = video
        stateHandler[LoadState::class]
        // The test then waits until TransformSettings reports a non-empty export size before
        // checking the source type and the clip count.
        stateHandler[EditorShowState::class].setStageSize(0, 0, 320, 240).markReady()
        idleUntil { !stateHandler[TransformSettings::class].exportSize.isEmpty }
        assertEquals(LoadState.LoadStatus.VIDEO, stateHandler[LoadState::class].sourceType)
        assertEquals(1, stateHandler[VideoCompositionSettings::class].videoList.size)

        val saveState = stateHandler[EditorSaveState::class]
        saveState.outputUri = Uri.fromFile(File.createTempFile("export", ".mp4"))
        // The export starts on a separate thread, and its callback does nothing; the checks below
        // poll the save state instead.
        thread { saveState.startExport(context, EditorSaveState.SaveCallback { _, _, _ -> }, null) }
        // The saver is read once the export has set it.
        idleUntil { saveState.saver != null }
        assertTrue(saveState.saver is RoxSaverVideo)
        assertTrue(saveState.isExporting())
        idleUntil { encoderFormat != null }
        // The encoder is asserted to be configured 320 wide, the width of the source track.
        assertEquals(320, encoderFormat!!.getInteger(MediaFormat.KEY_WIDTH))
    }
}
