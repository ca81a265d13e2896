/*
 * Runs the trim tool panel for one video inside a composition, with the selected video held in
 * VideoState.video. preAttach gives that video to the trim slider and looks up the time labels,
 * then onAttached builds the quick option list from UiConfigComposition's trim options. A click
 * toggles playback or deletes the selected video and accepts through the menu state.
 * updateTimeLabels shows times relative to that one video, and onDetach clears the selection.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.annotation.Keep

import kotlin.math.floor
import kotlin.math.max

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.DrawableItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.PanelAnimatorListener

import compositionui.ToolPanelLayouts
import compositionui.ViewIds

import trimui.StringIds
import trimui.ThemeKeys
import trimui.TimeViewIds

open class VideoCompositionTrimToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {

  companion object {
    private val layoutId = ToolPanelLayouts.trim
  }

  private val compositionSettings = stateHandler[VideoCompositionSettings::class]
  private val trimSettings = stateHandler[TrimSettings::class]
  private val videoState = stateHandler[VideoState::class]
  /**
   * Used to accept and leave the panel after the selected video is deleted.
   */
  private val menuState = stateHandler[UiStateMenu::class]

  private var trimSlider: TrimSlider? = null
  /**
   * These are set in onAttached only when the list view exists; onMenuChanged reads both, so it
   * must run only after they have been set, or the access throws.
   */
  private lateinit var quickOptionList: ArrayList<Any>
  private lateinit var quickListAdapter: AssetListAdapter

  private val uiConfigComposition = stateHandler[UiConfigComposition::class]

  override fun getLayoutResource() = layoutId
  override fun isCancelable() = false

  protected open fun createQuickOptionList(): ArrayList<Any> =
    uiConfigComposition.quickOptionListTrimView

  /**
   * An empty array: this panel records no settings in the history.
   */
  override fun getHistorySettings() = arrayOf<Class<out Settings<*>>>()

  final override fun feature() = Feature.TRIM

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    val quickOptionListView: HorizontalListView? =
      panelView.findViewById(ViewIds.quickOptionList)

    if (quickOptionListView != null) {
      quickListAdapter = AssetListAdapter()
      quickOptionList = createQuickOptionList()
      quickListAdapter.setData(quickOptionList)
      quickListAdapter.setListener { onQuickOptionClicked(it) }
      quickOptionListView.setAdapter(quickListAdapter)
    }
  }

  override fun onDetach() {
    // The selected video in VideoState is cleared before the base detach runs.
    videoState.video = null
    super.onDetach()
  }

  /**
   * Type 2 toggles playback, and type 3 removes the selected video from the composition and then
   * accepts through the menu state; other types, or events that are not an OptionItem, do nothing.
   */
  private fun onQuickOptionClicked(event: AdapterEvent?) {
    when ((event as? OptionItem)?.type) {
      // play / pause
      2 ->
        if (videoState.isPlaying) {
          videoState.stopPlayback()
        } else {
          videoState.startPlayback()
        }
      // delete the selected video
      3 -> {
        compositionSettings.removeVideo(videoState.video)
        menuState.onAcceptClicked()
      }
    }
  }

  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    // The slider takes whatever VideoState.video holds at this point, so the video must be
    // selected before the panel attaches for the slider to show it.
    trimSlider = view.findViewById<TrimSlider?>(ViewIds.trimSlider).also {
      it?.themeReader?.set(ThemeKeys.trimSliderEnabled, true)
      it?.selectedVideo = videoState.video
    }
    endTimeText = view.findViewById(TimeViewIds.endTime)
    startTimeText = view.findViewById(TimeViewIds.startTime)
  }

  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 0.0f, 1.0f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
    )
    animatorSet.addListener(
      PanelAnimatorListener(panelView)
    )
    // The show animation here always takes 300 ms, with no case for an instant appearance.
    animatorSet.duration = 300
    return animatorSet
  }

  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    animatorSet.addListener(
      PanelAnimatorListener(panelView)
    )
    animatorSet.duration = 600
    return animatorSet
  }

  protected open fun onMenuChanged(historyState: HistoryState) {
    quickOptionList.forEach {
      if (it is DrawableItem) {
        // Play is always enabled; this panel has no undo or redo items.
        it.setEnabled(
          (it.type == 2))

        quickListAdapter.notifyItemChanged(it)
      }
    }
  }

  override fun onDetached() {
  }

  private var startTimeText: TextView? = null
  private var endTimeText: TextView? = null

  /**
   * Nothing is written without a selected video. Start is the trimmed playback position mapped
   * into the video's local time, minus the video's start; end is the video's end minus the clamped
   * trim start. Both are clamped at zero.
   */
  open fun updateTimeLabels() {
    val video = videoState.video ?: return

    var startTime = max(video.toLocalTime(videoState.getTrimmedPresentationTime(), false) - video.startTime, 0L)
    var endTime = max(video.endTime - trimSettings.clampedStartTime, 0L)


    // minutes and remaining seconds of the nanosecond times
    startTimeText?.apply {
      // Fractions are cut off before splitting: 59_900_000_000 ns becomes 59 whole seconds, shown
      // as 0 minutes and 59 seconds.
      text = resources.getString(StringIds.startTime,
        floor((startTime / 1_000_000_000.0).toLong() / 60f).toLong(),
        ((startTime / 1_000_000_000.0).toLong().toFloat() - floor((startTime / 1_000_000_000.0).toLong() / 60f).toLong() * 60f).toLong())
    }

    endTimeText?.apply {
      text = resources.getString(StringIds.endTime,
        floor((endTime / 1_000_000_000.0).toLong() / 60f).toLong(),
        ((endTime / 1_000_000_000.0).toLong().toFloat() - floor((endTime / 1_000_000_000.0).toLong() / 60f).toLong() * 60f).toLong())
    }
  }
}
