package ly.img.android.pesdk.backend.decoder.sound

import android.media.MediaFormat
import android.net.Uri
import java.nio.ByteBuffer
import java.nio.ByteOrder
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.model.VideoClip
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.AudioDataSource
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AudioCompositionPCMDataTest {

    /** Registers one second of 8 kHz mono 16-bit PCM at [uri], sample k being [sample] (k). */
    private fun addAudio(uri: Uri, sample: (Int) -> Int, video: Boolean = false) {
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null)
        if (video) {
            ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16).apply {
                setLong(MediaFormat.KEY_DURATION, 1_000_000L)
            }, ByteArray(0))
        }
        val pcm = ByteBuffer.allocate(2 * RATE).order(ByteOrder.LITTLE_ENDIAN)
        repeat(RATE) { pcm.putShort(sample(it).toShort()) }
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, RATE, 1).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }, pcm.array())
    }

    /** An editor on a clip whose sound is 1000 throughout, with a track at [trackUri] whose sample k is k. */
    private fun editorWithClipAndTrack(videoUri: Uri, trackUri: Uri): StateHandler {
        addAudio(videoUri, { 1000 }, video = true)
        addAudio(trackUri, { it })
        return StateHandler(null, object : SettingsList(EditorType.VESDK) {}).apply {
            getStateModel(VideoCompositionSettings::class.java).addVideo(VideoClip(videoUri))
            getStateModel(LoadState::class.java).loadSource()
        }
    }

    @Test
    fun mixesTheVideoSoundWithTheOverlayAtItsVolumeAndOffset() {
        val trackUri = Uri.parse("file:///music/song.wav")
        val stateHandler = editorWithClipAndTrack(Uri.parse("file:///clips/walk.mp4"), trackUri)
        val trimStart = stateHandler.getStateModel(TrimSettings::class.java).clampedStartTime
        stateHandler.getStateModel(AudioOverlaySettings::class.java).apply {
            audioTrack = AudioTrackAsset(AudioSource.create(trackUri))
            volume = 0.5f // the video's sound at half level, the track at full level
            offset = 250_000_000L // the trimmed video starts 2000 samples into the track
        }

        // Three samples from 100 samples after the trimmed start on.
        val buffer = ShortArray(3)
        AudioCompositionPCMData(stateHandler).readData(buffer, AudioDataSource.toIndex(trimStart, RATE) + 100, RATE, 1)

        // Video 1000 halved to 500, mixed with track samples 2100..2102: 500 + s - 500 * s / 32767.
        assertArrayEquals(shortArrayOf(2568, 2569, 2570), buffer)
    }

    @Test
    fun readsTheOverlayAloneAtFullVolumeFromTheTrimmedStartAsWhenMixing() {
        val trackUri = Uri.parse("file:///music/tune.wav")
        val stateHandler = editorWithClipAndTrack(Uri.parse("file:///clips/run.mp4"), trackUri)
        val trim = stateHandler.getStateModel(TrimSettings::class.java).apply { setStartTimeWithinBounds(125_000_000L) }
        stateHandler.getStateModel(AudioOverlaySettings::class.java).apply {
            audioTrack = AudioTrackAsset(AudioSource.create(trackUri))
            volume = 1f // the track alone
            offset = 250_000_000L
        }

        val buffer = ShortArray(3)
        AudioCompositionPCMData(stateHandler).readData(buffer, AudioDataSource.toIndex(trim.clampedStartTime, RATE) + 100, RATE, 1)

        // As in the mix: the trimmed video starts 2000 samples into the track.
        assertArrayEquals(shortArrayOf(2100, 2101, 2102), buffer)
    }

    private companion object {
        const val RATE = 8000
    }
}
