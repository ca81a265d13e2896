/*
 * Panel for trimming a video. It binds the start and end time labels, a trim slider and a play
 * toggle from its layout when attached. The toggle starts or stops playback on the shared video
 * state. The labels show the current playback position and the length of the trimmed range as
 * minutes and seconds. Callers drive the label, toggle and slider refreshes, because the panel
 * itself only wires the click handler. It slides in from below and fades in when shown, and
 * reverses that on exit.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

import androidx.annotation.Keep

import kotlin.math.floor
import kotlin.math.max

import ly.img.android.Feature
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.pesdk.utils.PanelAnimatorListener

import yp.LayoutIds
import yp.StringIds
import yp.TimeViewIds

open class VideoTrimToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {
  private val videoState: VideoState =
    stateHandler.getStateModel(VideoState::class.java)

  private val trimSettings: TrimSettings = stateHandler.getStateModel(TrimSettings::class.java)

  /**
   * Every view reference is nullable because findViewById returns null when the layout lacks that
   * id. Each use is null-safe, so a missing view is skipped.
   */
  private var timeEndText: TextView? = null
  private var timeStartText: TextView? = null
  private var trimSlider: TrimSlider? = null
  private var playToggle: ToggleButton? = null

  final override fun feature(): Feature {
    return Feature.TRIM
  }

  override fun getHistorySettings(): Array<Class<out Settings<*>>> {
    return arrayOf(TrimSettings::class.java)
  }

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)
    timeEndText = panelView.findViewById(TimeViewIds.timeEnd)
    timeStartText = panelView.findViewById(TimeViewIds.timeStart)
    trimSlider = panelView.findViewById(TimeViewIds.trimSlider)
    // Each click flips playback based on the current state, not on the toggle's checked value.
    playToggle = panelView.findViewById<ToggleButton>(TimeViewIds.playToggle)?.also { playToggle ->
      playToggle.setOnClickListener {
        if (videoState.isPlaying) {
          videoState.stopPlayback()
        } else {
          videoState.startPlayback()
        }
      }
    }
  }

  /**
   * No-op if the layout had no trim slider.
   */
  open fun resetSlider() {
    trimSlider?.reset()
  }

  override fun onDetached() {}

  override fun getLayoutResource(): Int = layoutId

  open fun updateTimeLabels() {
    // A negative presentation time is clamped to 0 so the start label never shows negative values.
    val presentationTimeInNanoSeconds = max(videoState.presentationTime, 0L)

    // A negative end time means the trim range runs to the end of the video.
    var trimDurationInNanoSeconds = max(
      (if (trimSettings.getEndTimeOrVideoLength() < 0L) videoState.duration else trimSettings.getEndTimeOrVideoLength()) - trimSettings.startTime,
      0L
    )

    timeStartText?.apply {
      // Nanoseconds are truncated to whole seconds. For example, 125_500_000_000 ns gives 125 s,
      // then 2 minutes and 125 - 120 = 5 seconds.
      val seconds = (presentationTimeInNanoSeconds / 1E09).toLong().toFloat()
      val minutes = floor(seconds / 60.0F).toLong()
      text = resources.getString(
        StringIds.timeStart,
        minutes,
        (seconds - minutes * 60.0F).toLong()
      )
    }

    timeEndText?.apply {
      // The same split as the start label, applied to the trimmed length instead of the playback
      // position.
      val seconds = (trimDurationInNanoSeconds / 1E09).toLong().toFloat()
      val minutes = floor(seconds / 60.0F).toLong()
      text = resources.getString(
        StringIds.timeEnd,
        minutes,
        (seconds - minutes * 60.0F).toLong()
      )
    }
  }

  override fun createShowAnimator(panelView: View): Animator {
    val stateMenu = stateHandler[UiStateMenu::class]
    return AnimatorSet().apply {

      // Starts one panel height below its resting place, fully transparent, and moves up while
      // fading in.
      playTogether(
        android.animation.ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        android.animation.ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
      )
      addListener(PanelAnimatorListener(panelView))
      // Appears without animation when the trim tool is the current tool.
      duration = if (stateMenu.toolId == "imgly_tool_trim") 0L else 300L
    }
  }

  override fun createExitAnimator(panelView: View): Animator {
    return AnimatorSet().apply {

      playTogether(
        android.animation.ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        android.animation.ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
      )
      addListener(PanelAnimatorListener(panelView))
      // Exit always animates for 300 ms, even when the show animation had a duration of 0.
      duration = 300L
    }
  }

  open fun updateToggle() {
    playToggle?.run {
      // The toggle is checked while playback is stopped, so checked means the button offers to
      // play.
      isChecked = !videoState.isPlaying
    }
  }

  companion object {
    private val layoutId = LayoutIds.trimToolPanel
  }

}
