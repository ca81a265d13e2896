/*
 * Runs the video editor under Robolectric and checks its audio, composition, library and trim
 * tools. Media files are empty temp files that ShadowMediaExtractor reads as one track of a given
 * format, so durations and frame rates come from the MediaFormat alone. startEditor builds a
 * settings list, launches the editor through SettingsListLauncher from a caller activity, builds
 * EditorActivity from the started intent and waits until the source is resolved. The tests drive
 * views directly: the list helpers measure and lay out a RecyclerView so its view holders exist,
 * click the first view with a listener, and send touch sequences, and settle then runs a second of
 * queued main-looper work. EventRecorder collects state event names to show which events a tool
 * sends.
 */
package ly.img.android.pesdk.ui.panels

import android.app.Activity
import android.content.Intent
import android.webkit.MimeTypeMap
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigVideoLibrary
import ly.img.android.pesdk.ui.panels.item.ListItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.VideoItem
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.ui.widgets.VideoComposerView
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.EditorType
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.AudioSource
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateChangeListener
import ly.img.android.pesdk.backend.model.state.manager.StateModel
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.activity.SettingsListLauncher
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.model.state.UiStateVideoLibrary
import ly.img.android.pesdk.ui.panels.item.AudioClipItem
import ly.img.android.pesdk.ui.panels.item.CustomAudioItem
import ly.img.android.pesdk.ui.panels.item.DataListItem
import ly.img.android.pesdk.ui.panels.item.ToolItem
import ly.img.android.pesdk.ui.widgets.AudioPlayWindowSliderView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import playback.PlaybackFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VideoToolPanelsTest {
    /**
     * One second as 1_000_000_000, the scale the tests use for audio offsets and trim times; 5 *
     * second is five seconds.
     */
    private val second = 1_000_000_000L

    /** A media file the extractor reads as one track of [format]. */
    private fun mediaFile(format: MediaFormat): Uri {
        // The file stays empty; only the track registered for its uri describes it.
        val uri = Uri.fromFile(File.createTempFile("media", ".mp4"))
        // The track is tied to this uri's data source and carries 64 zero bytes as its sample
        // data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri, null), format, ByteArray(64))
        return uri
    }

    /**
     * KEY_DURATION is in microseconds, so 10 seconds becomes 10_000_000; the rate is 10 frames per
     * second.
     */
    private fun videoFile(seconds: Long) = mediaFile(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240).apply {
        setLong(MediaFormat.KEY_DURATION, seconds * 1_000_000L)
        setInteger(MediaFormat.KEY_FRAME_RATE, 10)
    })

    /** The video editor as a caller starts it, with its default menu. */
    private fun startEditor(setup: SettingsList.() -> Unit = {}): EditorActivity {
        // An anonymous subclass of SettingsList for the video editor type; the 10-second video is
        // set before setup runs, so a setup block can still replace it.
        val settingsList = object : SettingsList(EditorType.VESDK) {}
        (settingsList.getSettingsFor(LoadSettings::class) as LoadSettings).sourceUri = videoFile(10)
        settingsList.setup()
        // A plain activity acts as the caller; the launcher starts the editor from it for result
        // with request code 1.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        SettingsListLauncher(caller).setSettingsList(settingsList).startForResult(caller, 1)
        // Takes the intent the launcher started; building EditorActivity from it makes the editor
        // read the settings as a launched editor would.
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        // Waits until the load state reports the source resolved, then settles the main looper.
        idleUntil { editor.stateHandler[LoadState::class].isSourceResolved }
        settle()
        // The video editor starts in its composition tool; accepting it shows the menu.
        if (!editor.menu.isAtRoot()) editor.accept()
        // The editor is returned at the main menu, ready for openTool.
        return editor
    }

    /**
     * Advances the main looper's clock by one second and runs what falls due, including delayed
     * posts.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun EditorActivity.accept() {
        findViewById<View>(R.id.imgly_button_accept).performClick()
        // Settling lets the tool close and the menu change before the caller checks it.
        settle()
    }

    /** Clicks the menu entry of the tool [id]. */
    private fun EditorActivity.openTool(id: String) {
        val list = findViewById<RecyclerView>(R.id.imgly_main_menu_list)
        // Looks the tool up by id in the adapter's data; an id not in the menu gives -1, and
        // clickAt then fails on the missing view holder.
        list.clickAt((list.adapter as AssetListAdapter).getData().indexOfFirst { (it as? ToolItem)?.id == id })
    }

    private fun RecyclerView.layOutList() {
        // Measures at 1080 px wide and at least 600 px tall (its current height if larger), so
        // children are laid out and findViewHolderForAdapterPosition can return bound holders.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(maxOf(height, 600), View.MeasureSpec.EXACTLY))
        layout(left, top, left + 1080, top + maxOf(height, 600))
    }

    private fun RecyclerView.clickAt(position: Int) {
        layOutList()
        // The first view with a click listener, searched depth first from the item, takes the
        // click; if none has one, the item view itself is clicked.
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (item.findClickable() ?: item).performClick()
        settle()
    }

    private fun View.layOut() {
        // Width is fixed at 1080 and height left unspecified, so the view takes the height its
        // content asks for, then sits at the origin.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
    }

    /**
     * Depth-first: the view itself if it has click listeners, else the first descendant that has
     * them, else null.
     */
    private fun View.findClickable(): View? = when {
        hasOnClickListeners() -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findClickable() }.firstOrNull()
        else -> null
    }

    /**
     * Down at the first x, a move to each later x, up at the last, all at mid height with times 0,
     * 10 and 20; with a single x there are no moves and down and up share the point, and an empty
     * call throws from first().
     */
    private fun View.drag(vararg x: Float) {
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x.first(), height / 2f, 0))
        x.drop(1).forEach { dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, it, height / 2f, 0)) }
        dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x.last(), height / 2f, 0))
        settle()
    }

    /**
     * Returns the first view of type T, the receiver included; the cast fails when none exists.
     */
    private inline fun <reified T : View> View.find(): T = findOf(T::class.java) as T

    private fun View.findOf(type: Class<*>): View? = when {
        type.isInstance(this) -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findOf(type) }.firstOrNull()
        else -> null
    }

    /**
     * The menu state, used for the current panel and for whether the menu is at its root.
     */
    private val EditorActivity.menu get() = stateHandler[UiStateMenu::class]

    /** Records the events [state] reports from now on; the state holds its listeners weakly. */
    private class EventRecorder(state: StateModel) : StateChangeListener {
        val events = mutableListOf<String>()
        /**
         * Registers in the constructor; the caller has to keep the recorder referenced while
         * events should be caught.
         */
        init { state.addCallback(this) }
        override fun onStateChangeEvent(event: String) { events += event }
    }

    /** The video editor with one song in its audio gallery. */
    private fun startAudioEditor(): EditorActivity {
        // A 30-second stereo AAC track at 44.1 kHz, registered as the asset song and made the only
        // clip of a single music category.
        val song = mediaFile(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2).apply {
            setLong(MediaFormat.KEY_DURATION, 30_000_000L)
        })
        return startEditor {
            (getSettingsFor(AssetConfig::class) as AssetConfig).addAsset(AudioTrackAsset("song", AudioSource.create(song), "Song", "Band"))
            (getSettingsFor(UiConfigAudio::class) as UiConfigAudio).setAudioTrackItems(
                DataListItem("music", "Music", listOf(AudioClipItem("song", null)))
            )
        }
    }

    @Test
    fun theAudioToolPicksATrackFromTheGalleryAndSetsItsVolumeAndOffset() {
        val editor = startAudioEditor()
        val audio = editor.stateHandler[AudioOverlaySettings::class]
        // The 5-second offset set here is expected to be back at 0 once a track is picked.
        audio.offset = 5 * second

        // Recording starts before the tool opens, so the category event it sends on opening is
        // caught.
        val recorder = EventRecorder(editor.stateHandler[UiStateAudio::class])
        // Without a track the audio tool opens its gallery at once, on its first category.
        editor.openTool("imgly_tool_audio_overlay_options")
        assertTrue(editor.menu.currentPanel is AudioGalleryToolPanel)
        assertTrue(recorder.events.contains("UiStateAudio.SELECTED_CATEGORY_CHANGED"))
        editor.findViewById<RecyclerView>(R.id.imgly_audio_song_list).clickAt(0)
        // The tapped song's preview waits on its gate until it can play (the video is not ready
        // here) instead of spinning.
        val preview = Thread.getAllStackTraces().keys.single { it.name == "AudioSourceMixPlayer decoder" && it.isAlive }
        idleUntil { preview.state == Thread.State.TIMED_WAITING }
        assertEquals(Thread.State.TIMED_WAITING, preview.state)
        editor.accept()
        // The track reaches the settings off the main thread after accepting, so wait for it.
        idleUntil { audio.audioTrack != null }
        settle()
        assertEquals("song", audio.audioTrack!!.id)
        assertEquals(0L, audio.offset)
        // With a track picked, the audio tool goes on to its options panel.
        assertTrue(editor.menu.currentPanel is AudioOverlayOptionsToolPanel)

        // The volume slider to its right end plays the track alone; dragging the wave form moves the track's start.
        val panel = editor.menu.currentPanel!!.toolView!!.apply { layOut() }
        assertEquals(View.VISIBLE, panel.visibility)
        // A drag from the middle to the right end gives the full volume 1.
        panel.find<SeekSlider>().apply { drag(width / 2f, width.toFloat()) }
        assertEquals(1f, audio.volume)
        // Moving the wave form left from the middle to 0 is expected to change the offset from 0.
        panel.find<AudioPlayWindowSliderView>().apply { drag(width / 2f, width / 4f, 0f) }
        assertNotEquals(0L, audio.offset)
    }

    /** An app's own audio source: once started it is ready and picks the song (not a user's pick). */
    class SongPlayback : PlaybackFragment() {
        /**
         * Reports ready and then picks the song asset, with false marking the choice as not the
         * user's.
         */
        override fun onStart() {
            super.onStart()
            onReady()
            onAudioTrackChange(stateHandler[AssetConfig::class].getAssetById(AudioTrackAsset::class.java, "song"), false)
        }
        /**
         * Playback controls do nothing here.
         */
        override fun stop() {}
        override fun play() {}
        override fun pause() {}
    }

    @Test
    fun aCustomAudioSourcePicksItsTrackThroughTheGallerysCallback() {
        val editor = startAudioEditor()
        // Replaces the gallery with one custom entry backed by SongPlayback; opening the tool
        // starts it, and its pick must reach UiStateAudio.
        editor.stateHandler[UiConfigAudio::class].setAudioTrackItems(CustomAudioItem("custom", "Custom", null, SongPlayback::class.java))
        editor.openTool("imgly_tool_audio_overlay_options")
        settle()
        assertEquals("song", editor.stateHandler[UiStateAudio::class].getAudioTrack()?.id)
    }

    @Test
    fun aSecondClickUnpicksTheTrackAndTheGalleryLeavesTheAudioToolWithoutOne() {
        val editor = startAudioEditor()
        editor.openTool("imgly_tool_audio_overlay_options")
        val trim = editor.stateHandler[TrimSettings::class]
        // The video's own sound is muted while the gallery plays its previews.
        assertTrue(trim.isMuted)
        // The second click on the same song unpicks it.
        editor.findViewById<RecyclerView>(R.id.imgly_audio_song_list).apply { clickAt(0); clickAt(0) }
        editor.accept()
        // Without a track the gallery leaves the audio tool for the menu root; wait for that.
        idleUntil { editor.menu.isAtRoot() }
        settle()
        assertEquals(null, editor.stateHandler[AudioOverlaySettings::class].audioTrack)
        // Leaving the gallery unmutes the video again.
        assertFalse(trim.isMuted)
    }

    @Test
    fun theAudioOptionsPlayButtonStaysUsableWhileTheVideoIsStopped() {
        val editor = startAudioEditor()
        // A track without a duration key, set directly, so the tool opens on its options instead
        // of the gallery.
        val tune = mediaFile(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2))
        editor.stateHandler[AudioOverlaySettings::class].audioTrack = AudioTrackAsset("tune", AudioSource.create(tune))
        editor.openTool("imgly_tool_audio_overlay_options")
        assertTrue(editor.menu.currentPanel is AudioOverlayOptionsToolPanel)
        editor.stateHandler[VideoState::class].stopPlayback()
        settle()
        // Lays out the quick options so the play entry, type 0, has a view holder; its clickable
        // view must stay enabled while the video is stopped.
        val list = editor.menu.currentPanel!!.toolView!!.findViewById<RecyclerView>(R.id.imgly_quick_option_list).apply { layOutList() }
        val play = (list.adapter as AssetListAdapter).getData().indexOfFirst { (it as? OptionItem)?.type == 0 }
        assertTrue(list.findViewHolderForAdapterPosition(play)!!.itemView.findClickable()!!.isEnabled)
    }

    /**
     * The composition's clip list, read fresh on each use.
     */
    private val EditorActivity.clips get() = stateHandler[VideoCompositionSettings::class].videoList

    /** The entry of the current tool's quick option list with option type [type]. */
    private fun EditorActivity.clickQuickOption(type: Int) {
        val list = menu.currentPanel!!.toolView!!.findViewById<RecyclerView>(R.id.imgly_quick_option_list)
        // As in openTool, a type not in the list gives -1 and clickAt fails on it.
        list.clickAt((list.adapter as AssetListAdapter).getData().indexOfFirst { (it as? OptionItem)?.type == type })
    }

    @Test
    fun theCompositionToolAddsReordersTrimsAndDeletesClips() {
        // Maps the mp4 extension to video/mp4 so the type of the picked temp file can be resolved.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val editor = startEditor()
        // The composition starts with the single source video.
        val first = editor.clips.single()
        editor.openTool("imgly_tool_composition")
        assertTrue(editor.menu.currentPanel is VideoCompositionToolPanel)
        val composer = editor.menu.currentPanel!!.toolView!!.find<VideoComposerView>()

        // The add entry (after the clips) opens the video picker; the picked video becomes the second clip.
        composer.clickAt(1)
        // The add entry starts the picker for result; the test answers it itself.
        val picker = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        // Returns a 4-second video as the picker's result.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(videoFile(4)))
        settle()
        assertEquals(2, editor.clips.size)
        // This local shadows the class's second constant for the rest of the test.
        val second = editor.clips[1]

        // Dragging the first clip onto the second swaps them.
        composer.layOutList()
        // Runs the drag callback by hand: onMove swaps positions 0 and 1, and clearView ends the
        // drag.
        composer.TouchCallback().apply {
            val moved = composer.findViewHolderForAdapterPosition(0)!!
            onMove(composer, moved, composer.findViewHolderForAdapterPosition(1)!!)
            clearView(composer, moved)
        }
        assertEquals(listOf(second, first), editor.clips)

        // A clip opens its trim tool: its slider trims that clip, delete takes it out.
        composer.clickAt(0)
        assertTrue(editor.menu.currentPanel is VideoCompositionTrimToolPanel)
        // Drags from x = 8, near the left edge, to 300 on the laid-out trim slider, which must
        // move the clip's start.
        editor.menu.currentPanel!!.toolView!!.apply { layOut() }.find<TrimSlider>().drag(8f, 300f)
        assertTrue(second.trimStart > 0L)
        // Quick option 3 deletes the open clip and returns to the composition tool.
        editor.clickQuickOption(3)
        assertEquals(listOf(first), editor.clips)
        assertTrue(editor.menu.currentPanel is VideoCompositionToolPanel)
    }

    @Test
    fun theVideoLibraryAddsTheTappedVideo() {
        // A 3-second video put into a one-entry library category.
        val libraryVideo = videoFile(3)
        val editor = startEditor {
            (getSettingsFor(UiConfigVideoLibrary::class) as UiConfigVideoLibrary).videoClipLists.add(
                ListItem("library", "Library", null, listOf(VideoItem("clip", VideoSource.create(libraryVideo), null)))
            )
        }
        editor.openTool("imgly_tool_composition")
        // With videos in the library, the add entry opens the library instead of the picker.
        val composer = editor.menu.currentPanel!!.toolView!!.find<VideoComposerView>()
        // Recording starts before the add click, so the category event the library sends on
        // opening is caught.
        val recorder = EventRecorder(editor.stateHandler[UiStateVideoLibrary::class])
        composer.clickAt(1)
        assertTrue(editor.menu.currentPanel is VideoLibraryToolPanel)
        assertTrue(recorder.events.contains("UiStateVideoLibrary.SELECTED_CATEGORY_CHANGED"))
        editor.findViewById<RecyclerView>(R.id.imgly_video_library_grid).clickAt(0)
        // The clip is added off the main thread, so wait until there are two.
        idleUntil { editor.clips.size == 2 }
        settle()
        // The added clip keeps the library video's uri.
        assertEquals(libraryVideo, editor.clips[1].videoSource.sourceAsUri)
        assertTrue(editor.menu.currentPanel is VideoCompositionToolPanel)
        // The clip list shows the added clip, which opens its trim tool.
        composer.clickAt(1)
        // The added clip is now at position 1 with the add entry after it; clicking it opens its
        // trim tool and makes it VideoState's video.
        assertTrue(editor.menu.currentPanel is VideoCompositionTrimToolPanel)
        assertEquals(editor.clips[1], editor.stateHandler[VideoState::class].video)
    }

    @Test
    fun theTrimToolTrimsTheVideo() {
        // Replaces the main menu with the trim and audio tools only, labelled with platform
        // strings.
        val editor = startEditor {
            (getSettingsFor(UiConfigMainMenu::class) as UiConfigMainMenu).toolList.apply {
                clear()
                add(ToolItem("imgly_tool_trim", android.R.string.ok, null))
                add(ToolItem("imgly_tool_audio_overlay_options", android.R.string.cancel, null))
            }
        }
        editor.openTool("imgly_tool_trim")
        assertTrue(editor.menu.currentPanel is VideoTrimToolPanel)
        val trim = editor.stateHandler[TrimSettings::class]
        // Drags from 8 px left of the right edge to the middle; on the 10-second video the end is
        // expected before 8 seconds.
        editor.menu.currentPanel!!.toolView!!.apply { layOut() }.find<TrimSlider>().apply { drag(width - 8f, width / 2f) }
        assertTrue(trim.getEndTimeOrVideoLength() < 8 * second)
        editor.accept()
        assertTrue(editor.menu.isAtRoot())
        // Accepting keeps the trimmed end.
        assertTrue(trim.getEndTimeOrVideoLength() < 8 * second)
    }

    @Test
    fun thePlayOptionOfTheCompositionToolStartsAPausedVideo() {
        val editor = startEditor()
        editor.openTool("imgly_tool_composition")
        val videoState = editor.stateHandler[VideoState::class]
        // Stops playback first, so only the tap below can start it.
        videoState.stopPlayback()
        settle()

        // A tap on the play entry, as a finger makes it, starts the paused video.
        val list = editor.menu.currentPanel!!.toolView!!.findViewById<RecyclerView>(R.id.imgly_quick_option_list)
        list.layOutList()
        val position = (list.adapter as AssetListAdapter).getData().indexOfFirst { (it as? OptionItem)?.type == 0 }
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView.let { it.findClickable() ?: it }
        // A down and up at (1, 1), 10 ms apart, go through the view's touch handling instead of
        // performClick.
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        item.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        settle()
        // The video is expected to be playing once the tap is settled.
        assertTrue(videoState.isPlaying)
    }
}
