/*
 * Drives the audio picker panel. A category list either fills a track list or shows a per-category
 * playback fragment, and the chosen item is previewed through one shared AudioSourcePlayer. The
 * current choice lives in UiStateAudio while the panel is open. On detach it is copied into
 * AudioOverlaySettings: the source is cached on a background thread, and the settings and video
 * state change on the main thread. preAttach must look up the views before the animators or
 * onAttached touch them, and trimSettings stays muted from onAttached until that final main-thread
 * step.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import uiresources.UiResourceIds
import audioresources.IdResources
import audioresources.ItemLayoutIds
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.sound.AudioSourcePlayer
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigAudio
import ly.img.android.pesdk.ui.model.state.UiStateAudio
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AudioClipItem
import ly.img.android.pesdk.ui.panels.item.CustomAudioItem
import ly.img.android.pesdk.ui.panels.item.DataListItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.DraggableExpandView
import ly.img.android.pesdk.utils.AudioDataSource
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.PanelAnimatorListener
import ly.img.android.pesdk.utils.ThreadUtils
import playback.PlaybackFragment
import datasource.DataSourceIdItemList

/**
 * Receives clicks from both adapters and change events from the category data source, so a removed
 * selected category is replaced by whatever item takes its index.
 */
open class AudioGalleryToolPanel
@Keep
constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), AssetListAdapter.AssetListListener, DataSourceArrayList.AudioSelectionListener {

    // Data sources
    private val uiConfigAudio: UiConfigAudio = stateHandler[UiConfigAudio::class]
    private val uiStateMenu: UiStateMenu = stateHandler[UiStateMenu::class]
    private val videoState: VideoState = stateHandler[VideoState::class]
    private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
    private val trimSettings: TrimSettings = stateHandler[TrimSettings::class]
    private val uiStateAudio: UiStateAudio = stateHandler[UiStateAudio::class]
    private val audioOverlaySettings: AudioOverlaySettings = stateHandler[AudioOverlaySettings::class]

    // Adapter
    private lateinit var audioListAdapter: AssetListAdapter
    private lateinit var categoryListAdapter: AssetListAdapter

    // Recycler Views
    private lateinit var audioListView: RecyclerView
    private lateinit var categoryListView: RecyclerView

    // Single preview player shared by track-list clicks and every custom playback fragment; its
    // audioSource is null whenever nothing is loaded for preview.
    private val audioSourcePlayer = AudioSourcePlayer(stateHandler)

    // Nullable because the layout may not contain this view; createShowAnimator then animates
    // audioListView and the expand calls are skipped.
    private var expandView: DraggableExpandView? = null
    private lateinit var customAudioContainer: View


    // Acts on every PlaybackFragment in the fragment manager, not only ones this panel added.
    private fun pauseAudioFragments() {
        supportFragmentManager.fragments.forEach {
            if (it is PlaybackFragment) {
                it.pause()
            }
        }
    }

    // The transaction is only begun once a PlaybackFragment is found, so all detaches share one
    // commit and nothing is committed when there are none; plain commit() throws if the host state
    // is already saved.
    private fun detachAudioFragments() {
        var transaction: FragmentTransaction? = null
        supportFragmentManager.fragments.forEach {
            if (it is PlaybackFragment) {
                if (transaction == null) {
                    transaction = supportFragmentManager.beginTransaction()
                }
                transaction?.detach(it)
            }
        }

        transaction?.commit()
    }

    // Mirror of detachAudioFragments, but committed with commitAllowingStateLoss, so it does not
    // throw after state has been saved.
    private fun attachAudioFragments() {
        var transaction: FragmentTransaction? = null
        supportFragmentManager.fragments.forEach {
            if (it is PlaybackFragment) {
                if (transaction == null) {
                    transaction = supportFragmentManager.beginTransaction()
                }
                transaction?.attach(it)
            }
        }
        transaction?.commitAllowingStateLoss()
    }

    private fun hasAudioAsset() = uiStateAudio.getAudioTrack() != null

    fun pauseAudioPlayback() {
        // Pause sound engine
        audioSourcePlayer.onAppPause()
    }

    fun resumeAudioPlayback() {
        // Resume sound engine
        audioSourcePlayer.onAppResume()
    }

    fun stopAudioPlayback() {
        // Stop sound engine
        audioSourcePlayer.onAppStop()
    }

    // Clears the stored track and the track-list highlight only when a track is set; the highlight
    // is cleared in a posted runnable, so it runs after the current pass of the view's message
    // queue.
    private fun refreshAudioSelection() {
        if (hasAudioAsset()) {
            uiStateAudio.setAudioTrack(null)
            audioListView.post {
                audioListAdapter.setSelection(null)
            }
        }
    }

    override fun getHistorySettings() = arrayOf<Class<*>>()

    override fun getLayoutResource(): Int {
        return layoutRes
    }

    // Fades the whole panel while sliding it down by the track list's height over 300 ms; with a
    // list not yet laid out the height is 0 and it only fades.
    override fun createExitAnimator(panelView: View): Animator? {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(panelView, "translationY", 0f, audioListView.height.toFloat())
        )
        animatorSet.addListener(PanelAnimatorListener(panelView))
        animatorSet.duration = 300L
        return animatorSet
    }

    // Fills the lateinit view fields; the animators and onAttached read them, and reading one
    // before this runs throws UninitializedPropertyAccessException.
    override fun preAttach(context: Context?, view: View) {
        super.preAttach(context, view)
        expandView = view.findViewById(IdResources.expandViewAudioGalleryToolPanel)

        audioListView = view.findViewById(IdResources.songList)

        customAudioContainer = view.findViewById(IdResources.customAudioContainer)
        categoryListView = view.findViewById(UiResourceIds.optionList)
    }

    // Both parts fade in; the category list rises from its own full height, the track area from
    // half its height, e.g. a 400 px view starts 200 px low.
    override fun createShowAnimator(panelView: View): Animator? {
        val set = AnimatorSet()

        val toView = expandView ?: audioListView

        set.playTogether(
                ObjectAnimator.ofFloat(categoryListView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(categoryListView, "translationY", categoryListView.height.toFloat(), 0f),

                ObjectAnimator.ofFloat(toView, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(toView, "translationY", (toView.height / 2f), 0f)
        )
        set.addListener(PanelAnimatorListener(categoryListView, toView))
        set.duration = 300L

        return set
    }

    final override fun feature(): Feature {
        return Feature.AUDIO
    }

    // Only removals of categories need a reaction; the other change callbacks stay empty.
    override fun listInvalid(data: MutableList<*>) {

    }

    // Runs 100 ms later, so the adapter already shows the new list; if the removed index was the
    // selected one, the item now at that index is clicked, e.g. categories A,B,C with B selected
    // and removed makes C load.
    override fun listItemRemoved(data: MutableList<*>, index: Int) {
        audioListView.postDelayed({
            if (uiStateAudio.getSelectedCategory() == index) {
                categoryListAdapter.dispatchOnItemClick(categoryListAdapter.getItemAt(index))
                categoryListAdapter.setSelectedIndex(index)
            }
        }, 100)
    }

    override fun listItemAdded(data: MutableList<*>, index: Int) {

    }

    override fun listItemsAdded(data: MutableList<*>, from: Int, to: Int) {

    }

    // The range is end-exclusive: from=2, to=4 with selected category 3 triggers a click on the
    // item now at index 3.
    override fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int) {
        audioListView.postDelayed({
            val selectedCategory = uiStateAudio.getSelectedCategory()
            if (from <= selectedCategory && selectedCategory < to) {
                categoryListAdapter.dispatchOnItemClick(categoryListAdapter.getItemAt(uiStateAudio.getSelectedCategory()))
                categoryListAdapter.setSelectedIndex(uiStateAudio.getSelectedCategory())
            }
        }, 100)
    }

    override fun beforeListItemRemoved(data: MutableList<*>, index: Int) {

    }

    override fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int) {

    }

    override fun listItemChanged(data: MutableList<*>, index: Int) {

    }

    // Fragments detached in onDetach are reattached first; the change listener added here is
    // removed in onDetached.
    override fun onAttached(context: Context, panelView: View) {

        super.onAttached(context, panelView)

        attachAudioFragments()

        val dataSource = uiConfigAudio.audioTrackLists
        dataSource.addChangeListener(this)

        categoryListAdapter = AssetListAdapter().apply {
            setData(dataSource)
            setListener(this@AudioGalleryToolPanel)
        }.also {
            categoryListView.adapter = it
        }

        audioListAdapter = AssetListAdapter().apply {
            setListener(this@AudioGalleryToolPanel)
        }.also {
            audioListView.adapter = it
        }

        // The stored category index must be valid for the current data; the dispatched click fills
        // the track list before the selection is shown.
        val selectedElement = categoryListAdapter.getData()[uiStateAudio.getSelectedCategory()]
        categoryListAdapter.dispatchOnItemClick(selectedElement)
        categoryListAdapter.setSelection(selectedElement)

        if (hasAudioAsset()) {
            // Select the current track once the list has been laid out
            categoryListView.post {
                // A track can only be found by id when the list data is a DataSourceIdItemList;
                // otherwise no track is highlighted.
                val adapterData = audioListAdapter.getData()
                if (adapterData is DataSourceIdItemList<*>) {
                    audioListAdapter.setSelection(adapterData.findById(uiStateAudio.getAudioTrack()?.id))
                }
            }
        }

        // Reset to false by onBeforeDetach in its main-thread step.
        trimSettings.isMuted = true
    }

    // Preview stops and the UI selection is cleared right away, but the overlay settings change
    // later on the main thread; super's result is returned without waiting for the thread.
    override fun onBeforeDetach(panelView: View, revertChanges: Boolean): Int {
        audioSourcePlayer.audioSource = null
        audioSourcePlayer.stop()
        val audioTrack = uiStateAudio.getAudioTrack()
        uiStateAudio.setAudioTrack(null)

        // Cache the audio source off the main thread, then apply the selection on the main thread
        Thread {
            audioTrack?.audioSource?.cacheUriIfNeeded(stateHandler)

            // Playback is only stopped when changes are kept; isVideoPlayed is captured so
            // playback can resume after the seek.
            val isVideoPlayed = videoState.isPlaying
            if (!revertChanges && isVideoPlayed) {
                videoState.stopPlayback()
            }

            ThreadUtils.runOnMainThread {
                if (!revertChanges) {
                    // Offset is zeroed both before and after assigning the track, so it ends at 0
                    // whatever the assignment does to it.
                    audioOverlaySettings.offset = 0L
                    audioOverlaySettings.audioTrack = audioTrack
                    audioOverlaySettings.offset = 0L
                }
                // With revertChanges the overlay keeps its previous track, so this checks
                // whichever track is now set; with none the menu returns to root.
                if (audioOverlaySettings.audioTrack == null) {
                    uiStateMenu.popToRoot()
                } else {
                    videoState.requestSeek(0L)
                    if (isVideoPlayed) {
                        videoState.startPlayback()
                    }
                }
                trimSettings.isMuted = false
            }
        }.start()

        return super.onBeforeDetach(panelView, revertChanges)
    }

    // Fragments are paused before being detached; onAttached attaches them again.
    override fun onDetach() {
        pauseAudioFragments()
        detachAudioFragments()
    }

    override fun onDetached() {
        uiConfigAudio.audioTrackLists.removeChangeListener(this)
    }

    override fun isCancelable() = true

    // Handles three item kinds; any other value, including null, does nothing.
    open fun onItemClick(entity: PanelItem?) {
        // List category: the custom container is hidden and any fragment is detached, the index is
        // stored, and the list scrolls to top before its data is swapped.
        if (entity is DataListItem) {
            detachAudioFragments()
            audioListView.visibility = View.VISIBLE
            customAudioContainer.visibility = View.GONE
            val categoryPosition = categoryListAdapter.indexOf(entity)
            uiStateAudio.setSelectedCategory(categoryPosition)

            audioListView.scrollToPosition(0)
            audioListAdapter.setData(entity.dataList)
            // Expanding is posted so it runs after the new list data has been laid out.
            expandView?.post {
                expandView?.expand()
            }
        } else if (entity is CustomAudioItem) {
            detachAudioFragments()
            audioListView.visibility = View.GONE
            customAudioContainer.visibility = View.VISIBLE
            val categoryPosition = categoryListAdapter.indexOf(entity)
            uiStateAudio.setSelectedCategory(categoryPosition)

            // The tag includes the item id, so each custom category gets its own fragment, which
            // later clicks reattach instead of recreating.
            val tag = "CUSTOM_AUDIO_FRAGMENT_TAG" + entity.id
            val fragment: Fragment? = supportFragmentManager.findFragmentByTag(tag)
            if (fragment == null) {
                try {
                    // Created reflectively; any exception while creating or wiring the fragment is
                    // only printed, leaving the container empty.
                    val playbackFragment = entity.fragmentClass.newInstance()
                    // Only user-driven changes load a new preview; createPCMAudioData returning
                    // null stops the player. The list highlight is cleared, and a non-null asset
                    // stops every other playback fragment so only one plays.
                    playbackFragment.setOnAudioTrackChange { asset, isFromUser ->

                        val hadAsset = hasAudioAsset()
                        if (hadAsset) {
                            audioSourcePlayer.audioSource = null
                        }

                        if (isFromUser) {
                            audioSourcePlayer.audioSource = asset?.audioSource?.createPCMAudioData()
                            if (audioSourcePlayer.audioSource != null) {
                                audioSourcePlayer.play()
                            } else {
                                audioSourcePlayer.stop()
                            }
                        }
                        refreshAudioSelection()

                        uiStateAudio.setAudioTrack(asset)


                        // Stop other fragments if one is playing
                        if (asset != null) {
                            supportFragmentManager.fragments.forEach {
                                if (it is PlaybackFragment && it != playbackFragment) {
                                    it.stop()
                                }
                            }
                        }
                    }
                    // Fragment play, pause and stop are forwarded to the preview only while it has
                    // a source.
                    playbackFragment.setOnStateChanged { state ->
                        if (audioSourcePlayer.audioSource != null) {
                            when (state) {
                                PlaybackFragment.PlaybackState.PLAY -> {
                                    audioSourcePlayer.play()
                                }
                                PlaybackFragment.PlaybackState.PAUSED -> {
                                    audioSourcePlayer.pause()
                                }
                                PlaybackFragment.PlaybackState.STOPPED -> {
                                    audioSourcePlayer.stop()
                                }
                            }
                        }
                    }
                    // State derived from the preview: playing gives PLAY, stopped gives STOPPED,
                    // loaded but neither gives PAUSED, and no source gives STOPPED.
                    playbackFragment.setDefaultState {
                        val haveAsset = audioSourcePlayer.audioSource != null
                        if (haveAsset && audioSourcePlayer.isPlaying) {
                            PlaybackFragment.PlaybackState.PLAY
                        } else if (haveAsset && audioSourcePlayer.isStopped) {
                            PlaybackFragment.PlaybackState.STOPPED
                        } else if (haveAsset) {
                            PlaybackFragment.PlaybackState.PAUSED
                        } else {
                            PlaybackFragment.PlaybackState.STOPPED
                        }
                    }
                    // When this fragment becomes ready, the list selection is cleared and all
                    // other playback fragments are paused.
                    playbackFragment.setOnReady {
                        refreshAudioSelection()

                        // Pause other fragments if one is play
                        supportFragmentManager.fragments.forEach {
                            if (it is PlaybackFragment && it != playbackFragment) {
                                it.pause()
                            }
                        }
                    }

                    supportFragmentManager.beginTransaction()
                            .add(IdResources.customAudioContainer, playbackFragment, tag)
                            .commit()

                } catch (Ex: Exception) {
                    Ex.printStackTrace()
                }
            } else {
                supportFragmentManager.beginTransaction()
                        .attach(fragment).commit()
            }
            expandView?.post {
                expandView?.expand()
            }
        } else if (entity is AudioClipItem) {
            uiStateAudio.run {
                trimSettings.isMuted = true
                // The item resolves its asset from the AudioTrackAsset map; null means no match,
                // and only then is the stored selection cleared.
                val clickedSound = entity.getData(assetConfig.getAssetMap(AudioTrackAsset::class.java)) as AudioTrackAsset?
                var selectSound = clickedSound
                if (selectSound == this.getAudioTrack()) {
                    selectSound = null
                }

                // pause / reset other players if we select a new asset
                if (clickedSound == null) {
                    refreshAudioSelection()
                } else {
                    supportFragmentManager.fragments.forEach {
                        if (it is PlaybackFragment) {
                            it.pause()
                            it.stop()
                        }
                    }
                }


                this.setAudioTrack(selectSound)

                // The chosen track's source is wrapped in an AudioDataSource, and playback starts
                // only when a source results.
                audioSourcePlayer.audioSource = selectSound?.audioSource?.let {
                    AudioDataSource(it)
                }
                if (audioSourcePlayer.audioSource != null) {
                    audioSourcePlayer.play()
                }
            }
        }
    }

    // Adapter events are forwarded by casting, so every event must be a PanelItem or null.
    override fun onItemClick(entity: AdapterEvent?) {
        onItemClick(entity as PanelItem?)
    }

    companion object {
        private val layoutRes = ItemLayoutIds.panelAudioGallery
    }
}
