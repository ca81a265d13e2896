/*
 * Shows a trim slider and a row of quick options for the sprite duration tool, and keeps the video
 * paused while the panel is attached. On attach it records whether the video was playing, stops
 * playback and wires the quick option adapter to toggle playback, undo or redo. On detach it
 * restarts playback only if the video was playing before. The slider's controls are enabled only
 * while the video is paused; this is updated after each play/pause click and in
 * onPlayStateChanged.
 */
package ly.img.android.pesdk_mobile_ui_sprite_duration.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import androidx.annotation.Keep

import spriteduration.Ids
import spriteduration.Layouts

import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.utils.PanelAnimatorListener
import ly.img.android.pesdk_mobile_ui_sprite_duration.model.state.UiConfigSpriteDuration
import ly.img.android.pesdk_mobile_ui_sprite_duration.widgets.TrimSpriteSlider

import uitheme.ThemeKeys

/**
 * Tool panel for the sprite duration, with a trim slider and play/pause, undo and redo quick options.
 * The video is stopped while the panel is attached and restarted on detach if it was playing before.
 */
@Keep
open class SpriteDurationToolPanel @Keep constructor(
    stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {
  private val videoState: VideoState = stateHandler[VideoState::class]
  private val uiConfig: UiConfigSpriteDuration = stateHandler[UiConfigSpriteDuration::class]
  private var trimView: TrimSpriteSlider? = null
  /**
   * Set in onAttached from the playback state at that moment and read in onDetached to decide
   * whether to resume.
   */
  var videoWasInitiallyPlayed: Boolean = false
  override fun getLayoutResource(): Int =
    LAYOUT
  /**
   * This level is what onMenuChanged passes to canUndo and canRedo when enabling the undo and redo
   * items.
   */
  override fun getHistoryLevel(): Int =
    -2

  /**
   * Only LayerListSettings changes are recorded in this panel's history.
   */
  override fun getHistorySettings(): Array<Class<LayerListSettings>> =
    arrayOf(LayerListSettings::class.java)

  private var quickListAdapter = AssetListAdapter()

  /**
   * Fades the panel out while sliding it down by its own height over 300 ms. If the view has not
   * been laid out, its height is 0, so it only fades.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    val alpha = ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f)
    val ty = ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())

    animatorSet.playTogether(alpha, ty)
    animatorSet.addListener(PanelAnimatorListener(panelView))
    animatorSet.duration = 300

    return animatorSet
  }

  /**
   * Returns the configured list itself; subclasses can override this to supply other options.
   */
  protected open fun createQuickOptionList(): ArrayList<OptionItem> {
    return uiConfig.quickOptionListTrimView
  }

  /**
   * Mirror of the exit animator: fades in while sliding up from one panel height below to its
   * resting position.
   */
  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    val alpha = ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f)
    val ty = ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)

    animatorSet.playTogether(alpha, ty)
    animatorSet.addListener(PanelAnimatorListener(panelView))
    animatorSet.duration = 300

    return animatorSet
  }

  override fun onAttached(
      context: Context,
      panelView: View
  ) {
    super.onAttached(context, panelView)

    // Keep the information if the video was playing before start trimming to decide if the
    // video should restart playing on panel detach.
    videoWasInitiallyPlayed = videoState.isPlaying

    // The video stops playing while the panel is attached.
    videoState.stopPlayback()

    val quickOptionList = panelView.findViewById<HorizontalListView>(Ids.quickMenuListView)

    // If the layout has no quick menu list, no adapter is set and the options never react to
    // clicks.
    if (quickOptionList != null) {
      quickListAdapter.setData(createQuickOptionList())
      // Events that are not OptionItems map to -1, which matches no option and is ignored.
      quickListAdapter.setListener { event ->
        when (val identifier = (event as? OptionItem)?.type ?: -1) {
          OPTION_PLAY_PAUSE -> {
            if (videoState.isPlaying) {
              videoState.stopPlayback()
            } else {
              videoState.startPlayback()
            }
            // isPlaying is read after the toggle, so the slider is disabled once playback starts
            // and enabled once it stops.
            trimView?.setControlsEnabled(videoState.isPlaying.not())
          }
          OPTION_UNDO -> undoLocalState()
          OPTION_REDO -> redoLocalState()
        }
      }

      quickOptionList.adapter = quickListAdapter
    }
  }

  /**
   * When detaching is prevented, the close action of UiStateMenu is triggered instead.
   */
  override fun onDetachPrevented(isCancel: Boolean?) {
    super.onDetachPrevented(isCancel)
    val uiStateMenu = stateHandler[UiStateMenu::class]
    uiStateMenu.onCloseClicked()
  }

  override fun onDetached() {
    // Playback resumes only if it was running when the panel attached; otherwise the video stays
    // stopped.
    if (videoWasInitiallyPlayed) {
      videoState.startPlayback()
    }
  }

  /**
   * Recomputes each DrawableItem's enabled flag: play/pause and unknown types are always enabled,
   * while undo and redo follow the history state at this panel's level. Every DrawableItem is
   * refreshed in the adapter; other items and a null list are skipped.
   */
  protected open fun onMenuChanged(historyState: HistoryState) {
    val quickOptionList = quickListAdapter.getData()
    quickOptionList?.forEach {
      if (it is DrawableItem) {
        val undoItem = it
        val isEnabled = when (undoItem.type) {
          OPTION_PLAY_PAUSE -> true
          OPTION_UNDO -> historyState.canUndo(historyLevel)
          OPTION_REDO -> historyState.canRedo(historyLevel)
          else -> true
        }
        undoItem.setEnabled(isEnabled)
        quickListAdapter.notifyItemChanged(undoItem)
      }
    }
  }

  fun onPlayStateChanged() {
    trimView?.setControlsEnabled(videoState.isPlaying.not())
  }

  /**
   * Each settings change is saved as a local state, the states that the undo and redo options move
   * through.
   */
  protected fun onSettingsChangedEvents() {
    saveLocalState()
  }

  override fun preAttach(
      context: Context?,
      view: View
  ) {
    super.preAttach(context, view)

    // Stays null if the layout has no slider, in which case every trimView?. call in this class is
    // skipped.
    trimView = view.findViewById(Ids.trim_sprite_slider)

    trimView?.let {
      it.themeReader.set(ThemeKeys.spriteSliderFlag, true)
    }

  }

  companion object {
    /** The identifier to get the id of the tool  */
    const val TOOL_ID = "imgly_tool_sprite_duration"
    /** Menu item ID. Makes video playing and pause.  */
    const val OPTION_PLAY_PAUSE = 0
    /** Menu item ID. Reverts last local state change.  */
    const val OPTION_UNDO = 1
    /** Menu item ID. Revert the undo of a local state change.  */
    const val OPTION_REDO = 2

    /**
     * Layout resource returned by getLayoutResource.
     */
    private val LAYOUT = Layouts.sprite_duration_panel
  }
}
