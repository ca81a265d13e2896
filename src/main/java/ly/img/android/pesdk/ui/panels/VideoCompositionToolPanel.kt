/*
 * Runs the bottom tool panel for the whole video composition, reading and writing composition,
 * trim, video and load state through the shared StateHandler. preAttach looks up the trim slider
 * and both time labels, then onAttached fills the quick option list from UiConfigComposition and
 * sends clicks to undo, redo or play/pause. onMenuChanged enables the undo and redo items from the
 * history, onMenuSelectionChanged slides the panel in or out, and updateTimeLabels writes the
 * playback position and the trimmed length as minutes and seconds.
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
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoCompositionSettings
import ly.img.android.pesdk.backend.model.state.VideoState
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

open class VideoCompositionToolPanel @Keep constructor(
  stateHandler: StateHandler
) : AbstractToolPanel(stateHandler) {

  companion object {
    private val layoutId = ToolPanelLayouts.composition
  }

  private val compositionSettings = stateHandler[VideoCompositionSettings::class]
  private val trimSettings = stateHandler[TrimSettings::class]
  private val videoState = stateHandler[VideoState::class]
  private val loadState = stateHandler[LoadState::class]

  private var trimSlider: TrimSlider? = null
  /**
   * Stays null when the layout has no quick option list view, and onMenuChanged then returns
   * without doing anything.
   */
  private var quickOptionList: ArrayList<Any>? = null
  private var quickListAdapter: AssetListAdapter? = null

  /**
   * The animator last started by onMenuSelectionChanged, kept so that the next transition can
   * cancel it first.
   */
  private var currentAnimator: Animator? = null

  private val uiConfigComposition = stateHandler[UiConfigComposition::class]

  override fun getLayoutResource() = layoutId
  override fun isCancelable() = false

  protected open fun createQuickOptionList(): ArrayList<Any> =
    uiConfigComposition.quickOptionList

  /**
   * Undo and redo in this panel cover both trim and composition settings, recorded at the history
   * level returned by getHistoryLevel.
   */
  override fun getHistorySettings() = arrayOf(
    TrimSettings::class.java,
    VideoCompositionSettings::class.java
  )

  final override fun feature() = Feature.COMPOSITION

  override fun getHistoryLevel() = 1

  override fun onAttached(context: Context, panelView: View) {
    super.onAttached(context, panelView)

    val quickOptionListView =
      panelView.findViewById<HorizontalListView>(ViewIds.quickOptionList)

    // The list and its adapter are built only if the layout contains the list view, and both are
    // stored so that onMenuChanged can refresh the items later.
    if (quickOptionListView != null) {
      val optionItemList = createQuickOptionList()
      val adapter = AssetListAdapter()
      quickOptionList = optionItemList
      adapter.setData(optionItemList)
      adapter.setListener { onQuickOptionClicked(it) }
      quickOptionListView.setAdapter(adapter)
      quickListAdapter = adapter
    }
  }

  /**
   * Type 1 undoes and type 2 redoes in the panel's local history, and type 0 toggles playback; any
   * other type, or an event that is not an OptionItem, does nothing.
   */
  private fun onQuickOptionClicked(event: AdapterEvent?) {
    when ((event as? OptionItem)?.type) {
      // undo
      1 -> undoLocalState()
      // redo
      2 -> redoLocalState()
      // play / pause
      0 ->
        if (videoState.isPlaying) {
          videoState.stopPlayback()
        } else {
          videoState.startPlayback()
        }
    }
  }


  override fun onDetachPrevented(isCancel: Boolean?) {
    super.onDetachPrevented(isCancel)
    // After the base handling, this hands over to the menu state's close action.
    getStateHandler()[UiStateMenu::class].onCloseClicked()
  }

  @Suppress("UNUSED")
  open fun persistLocalState() {
    saveLocalState()
  }

  /**
   * Views missing from the layout stay null; the safe calls here and in updateTimeLabels then skip
   * them.
   */
  override fun preAttach(context: Context?, view: View) {
    super.preAttach(context, view)
    endTimeText = view.findViewById(TimeViewIds.endTime)
    startTimeText = view.findViewById(TimeViewIds.startTime)
    trimSlider = view.findViewById<TrimSlider?>(ViewIds.trimSlider).also {
      it?.themeReader?.set(ThemeKeys.trimSliderEnabled, true)
    }
  }

  /**
   * Detaching is allowed when the composition holds any video or the loaded source is not of type
   * EMPTY; a null source also passes, since null differs from EMPTY. The part list is read under
   * its read lock.
   */
  override fun canDetach(): Boolean =
    compositionSettings.withPartListReadLock {
      return@withPartListReadLock videoList.isNotEmpty() ||
        loadState.videoSource?.sourceType != VideoSource.SOURCE_TYPE.EMPTY
    }

  override fun createShowAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 0.0f, 1.0f),
      ObjectAnimator.ofFloat(panelView, "translationY", panelView.height.toFloat(), 0f)
    )
    animatorSet.addListener(PanelAnimatorListener(panelView))
    // The panel fades in while it rises from one panel height below; this takes 0 ms, so it
    // appears at once, when the menu's tool id is imgly_tool_composition, and 300 ms otherwise.
    animatorSet.duration = if (getStateHandler()[UiStateMenu::class].toolId == "imgly_tool_composition") {
      0
    } else {
      300
    }
    return animatorSet
  }

  /**
   * This is the reverse of the show animation: the panel fades out and sinks by its own height
   * over 600 ms.
   */
  override fun createExitAnimator(panelView: View): Animator {
    val animatorSet = AnimatorSet()
    animatorSet.playTogether(
      ObjectAnimator.ofFloat(panelView, "alpha", 1.0f, 0.0f),
      ObjectAnimator.ofFloat(panelView, "translationY", 0f, panelView.height.toFloat())
    )
    animatorSet.addListener(PanelAnimatorListener(panelView))
    animatorSet.duration = 600
    return animatorSet
  }

  protected open fun onMenuChanged(historyState: HistoryState) {

    val quickOptionList = quickOptionList ?: return
    quickOptionList.forEach {
      if (it is DrawableItem) {
        // Play is always enabled; undo and redo follow the history at this panel's
        // level, so they match getHistoryLevel.
        it.setEnabled(
          (it.type == 0) ||
            (it.type == 1 && historyState.canUndo(getHistoryLevel())) ||
            (it.type == 2 && historyState.canRedo(getHistoryLevel())))

        quickListAdapter?.notifyItemChanged(it)
      }
    }
  }

  override fun onDetached() {
  }

  /**
   * Returns while toolView is null. Otherwise it cancels any running transition first so that show
   * and exit never animate the view together, then slides in if this panel is the menu's current
   * panel and slides out if not.
   */
  fun onMenuSelectionChanged(menu: UiStateMenu) {
    val toolView = toolView ?: return
    currentAnimator?.cancel()
    currentAnimator = if (menu.currentPanel == this) {
      createShowAnimator(toolView)
    } else {
      createExitAnimator(toolView)
    }
    currentAnimator?.start()
  }

  private var startTimeText: TextView? = null
  private var endTimeText: TextView? = null

  /**
   * The start label shows the playback position. The end label shows the trimmed length: clamped
   * end minus clamped start, using the video duration when the end time is negative, and never
   * below zero. For example, start 10 s, end -1 and duration 90 s give 80 s.
   */
  open fun updateTimeLabels() {
    var presentationTime = videoState.presentationTime
    var endTime = trimSettings.clampedEndTime
    val startTime = trimSettings.clampedStartTime

    presentationTime = max(presentationTime, 0L)
    if (endTime < 0) {
      endTime = videoState.duration
    }

    endTime = max(endTime - startTime, 0L)


    // minutes and remaining seconds of the nanosecond times
    startTimeText?.apply {
      // Worked example for 125_000_000_000 ns: whole seconds are 125, minutes are floor(125/60) =
      // 2, and seconds are 125 - 2*60 = 5.
      text = resources.getString(StringIds.startTime,
        floor((presentationTime / 1_000_000_000.0).toLong() / 60f).toLong(),
        ((presentationTime / 1_000_000_000.0).toLong().toFloat() - floor((presentationTime / 1_000_000_000.0).toLong() / 60f).toLong() * 60f).toLong())
    }

    endTimeText?.apply {
      text = resources.getString(StringIds.endTime,
        floor((endTime / 1_000_000_000.0).toLong() / 60f).toLong(),
        ((endTime / 1_000_000_000.0).toLong().toFloat() - floor((endTime / 1_000_000_000.0).toLong() / 60f).toLong() * 60f).toLong())
    }

  }
}
