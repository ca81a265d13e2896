/*
 * Tool panel for an audio overlay on a video: it shows the track's title and artist, a volume
 * slider bound to AudioOverlaySettings.volume, and quick options that toggle playback or remove
 * the track. The states it needs are read from the StateHandler at construction. preAttach wires
 * the info text and the slider, and onAttached fills the option list and, when no track is set,
 * pushes the audio gallery tool on top. Leaving is refused while the composition has no video and
 * the loaded source is empty, and a refused leave becomes a close click. animateForMenu shows or
 * hides the panel view depending on whether it is the menu's current panel.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import res.IdResources
import res.ItemLayoutIds
import res.StringResources
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.PanelAnimatorListener
import ly.img.android.pesdk.utils.ThreadUtils

open class AudioOverlayOptionsToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler) {
    override fun getLayoutResource(): Int = LAYOUT
    private val compositionSettings: VideoCompositionSettings = stateHandler[VideoCompositionSettings::class]
    private val audioSettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val menuState: UiStateMenu = stateHandler[UiStateMenu::class]
    private val loadState: LoadState = stateHandler[LoadState::class]
    private val audioConfig: UiConfigAudio = stateHandler[UiConfigAudio::class]
    private val adapter: AssetListAdapter = AssetListAdapter()

    private var currentAnimator: Animator? = null
    private var infoText: TextView? = null
    private var volumeSlider: SeekSlider? = null

    override fun isCancelable(): Boolean = false

    /**
     * The empty array means this panel names no settings classes for history.
     */
    override fun getHistorySettings(): Array<Class<*>> = arrayOf()

    /**
     * The part list read lock is held while the video list is checked. Detaching is allowed when
     * at least one video exists or the source type is not EMPTY; a null videoSource compares as
     * not EMPTY, so it also allows detaching.
     */
    override fun canDetach(): Boolean = compositionSettings.withPartListReadLock {
        compositionSettings.videoList.isNotEmpty() ||
                loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
    }

    final override fun feature(): Feature? = Feature.AUDIO

    override fun onAttached(context: Context, view: View) {
        super.onAttached(context, view)

        // The list is set up only when the layout contains it; the created items are kept in
        // quickOptions for onMenuChanged.
        view.findViewById<HorizontalListView>(IdResources.quickOptionList)?.let { list ->
            createQuickOptionList().also {
                quickOptions = it
                adapter.setData(it)
            }
            adapter.setListener {
                onQuickOptionClicked(it)
            }
            list.adapter = adapter
        }
        // With no track chosen, the gallery is pushed above this panel so a track is picked first.
        if (audioSettings.audioTrack == null) {
            menuState.pushToolById("imgly_tool_audio_gallery")
        }
    }

    override fun onDetachPrevented(isCancel: Boolean?) {
        super.onDetachPrevented(isCancel)
        // A refused leave is turned into a close click, which UiStateMenu ignores during an
        // export.
        stateHandler[UiStateMenu::class].onCloseClicked()
    }

    protected open fun createQuickOptionList() = audioConfig.quickOptionList

    override fun onDetached() {
    }

    /**
     * Only DrawableItem entries are refreshed; other entries in quickOptions are skipped.
     */
    protected open fun onMenuChanged(historyState: HistoryState) {
        quickOptions?.forEach {
            if (it is DrawableItem) {
                // Every item stays enabled, so play can toggle playback and delete stays usable
                it.setEnabled(true)
                adapter.notifyItemChanged(it)
            }
        }
    }

    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        infoText = view.findViewById(IdResources.infoText)
        // The text is cleared first so no stale content shows before updateInfoText posts the new
        // text.
        infoText?.text = ""
        updateInfoText()
        volumeSlider = view.findViewById<SeekSlider>(IdResources.volumeSlider)?.apply {
            // Exactly 0 shows the center label, values below 0 show the negative label, and values
            // above 0 show the positive label.
            labelFormatter = { v ->
                when (v) {
                    0f -> view.resources.getString(StringResources.sliderLabelCenter)
                    else -> {
                        if (v < 0) {
                            view.resources.getString(StringResources.sliderLabelNegative)
                        } else {
                            view.resources.getString(StringResources.sliderLabelPositive)
                        }
                    }
                }
            }
        }
        // The range is -1 to 1 and snaps to 0. The slider starts from the stored volume, and every
        // change writes straight back to audioSettings.volume while release does nothing extra.
        volumeSlider?.also {
            it.min = -1f
            it.max = 1f
            it.snapValue = 0f
            it.neutralStartPoint = 0f
            it.value = audioSettings.volume
            it.setOnSeekBarChangeListener(object : SeekSlider.OnSeekBarChangeListener {
                override fun onSeekBarChanged(slider: SeekSlider, value: Float) {
                    audioSettings.volume = value
                }

                override fun onSeekBarReleased(slider: SeekSlider, value: Float) {
                }
            })
        }
    }

    fun updateInfoText() {
        infoText?.also { textView ->
            val asset = audioSettings.audioTrack
            // Empty title or artist strings count as missing, and the text is applied on the main
            // thread by ArtistTitleUpdater.
            val title = asset?.fetchTitle()?.takeUnless { it.isEmpty() }
            val artist = asset?.fetchArtist()?.takeUnless { it.isEmpty() }
            ThreadUtils.runOnMainThread(ArtistTitleUpdater(title, artist, textView))
        }
    }

    class ArtistTitleUpdater(private val title: String?, private val artist: String?, private val view: TextView) : ThreadUtils.MainThreadRunnable() {
        override fun run() {
            // Both parts use the combined format string, and a single part is shown alone. With
            // neither part, the text becomes null.
            if (title != null && artist != null) {
                view.text = view.resources.getString(StringResources.titleWithArtist, title, artist)
            } else {
                view.text = title ?: artist
            }
        }
    }

    /**
     * Fades from the current alpha to 0 while sliding down by the view's own height, over 600 ms.
     */
    override fun createExitAnimator(panelView: View): Animator =
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", panelView.alpha, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
            )
            addListener(PanelAnimatorListener(panelView))
            duration = 600
        }

    override fun createShowAnimator(panelView: View): Animator {
        // The view is set to GONE when no track is set, so the show animation runs on a hidden
        // view.
        panelView.visibility = if (audioSettings.audioTrack == null) View.GONE else View.VISIBLE
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
            )
            addListener(PanelAnimatorListener(panelView))
            duration = 300
        }
    }

    /**
     * Does nothing while toolView is null; otherwise it cancels any running animation first, so
     * show and exit never overlap. The panel counts as current only if the menu's top panel is
     * this same instance.
     */
    fun animateForMenu(menu: UiStateMenu) {
        val stateBefore = toolView
        if (stateBefore != null) {
            currentAnimator?.cancel()
            val currentTool = menu.currentPanel == this
            currentAnimator = if (currentTool) createShowAnimator(stateBefore) else createExitAnimator(stateBefore)
            currentAnimator?.start()
        }
    }

    /**
     * Stays null when the layout has no quick option list.
     */
    private var quickOptions: ArrayList<*>? = null

    private fun onQuickOptionClicked(item: AdapterEvent?) {
        // Any event that is not an OptionItem maps to -1, which matches no branch below.
        val itemId = when (item) {
            is OptionItem -> item.type
            else -> -1
        }
        when (itemId) {
            // Play button: toggles playback
            0 -> {
                if (videoState.isPlaying) {
                    videoState.stopPlayback()
                } else {
                    videoState.startPlayback()
                }
            }
            // Delete button: removes the audio overlay
            1 -> {
                // Track, offset and volume are cleared before returning to the root, which
                // detaches this panel.
                audioSettings.audioTrack = null
                audioSettings.offset = 0L
                audioSettings.volume = 0f
                menuState.popToRoot()
            }
        }
    }

    companion object {
        private val LAYOUT = ItemLayoutIds.audioOverlayOptionsPanel
    }
}
