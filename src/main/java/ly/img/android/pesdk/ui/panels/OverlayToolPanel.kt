/*
 * Lets the user pick an overlay asset, a blend mode and an intensity, writing each choice into
 * OverlaySettings and committing it at once. onAttached looks up the views, fills two
 * AssetListAdapters from UiConfigOverlay and registers the slider listener. Overlay clicks go to
 * applyOverlayItem, which changes the settings and then calls refreshBlendModeSelection to sync
 * the blend list and slider from them. The toolbar and slider are animated in and out. While
 * autoHide is set, touching the blend list or choosing an overlay restarts a 2000 ms timer that
 * fades the toolbar out.
 */
package ly.img.android.pesdk.ui.panels

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.Keep
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.config.OverlayConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.manager.Settings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.OverlayItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.HorizontalListView
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.utils.DelayedRunner
import ly.img.android.pesdk.utils.PanelAnimatorListener
import overlayresources.LayoutResources
import overlayresources.ToolPanelIds
import uiresources.UiResourceIds

open class OverlayToolPanel @Keep constructor(stateHandler: StateHandler) : AbstractToolPanel(stateHandler), SeekSlider.OnSeekBarChangeListener {

  private val assetConfig: AssetConfig = stateHandler[AssetConfig::class]
  private val overlaySettings: OverlaySettings = stateHandler[OverlaySettings::class]
  private val uiConfigOverlay: UiConfigOverlay = stateHandler[UiConfigOverlay::class]

  private var toolbarView: View? = null
  private var seekSlider: SeekSlider? = null
  private var overlayList: HorizontalListView? = null
  private var blendModeList: HorizontalListView? = null

  private var overlayAdapter: AssetListAdapter? = null
  private var blendModeAdapter: AssetListAdapter? = null
  private var panelAnimator: Animator? = null
  private var sliderAnimator: Animator? = null
  /**
   * The action hides the toolbar with the delayed variant, so the fade begins 300 ms after the
   * runner fires.
   */
  private val autoHideHandler = DelayedRunner(null).setAction { setToolbarVisible(false, true) }

  /**
   * The animation starts from the view's current alpha and translationY, so cancelling a running
   * one and starting another continues from mid-way. Hiding slides the view down by its own
   * height: a 120 px toolbar ends at translationY 120 with alpha 0. The animator is stored so the
   * next call can cancel it. Nothing happens before onAttached has found the view.
   */
  private fun setToolbarVisible(visible: Boolean, delayed: Boolean) {
    val viewTarget = toolbarView
    if (viewTarget != null) {
      panelAnimator?.cancel()
      val animator = AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(viewTarget, "alpha", viewTarget.alpha, if (visible) 1f else 0f),
          ObjectAnimator.ofFloat(viewTarget, "translationY", viewTarget.translationY, if (visible) 0f else viewTarget.height.toFloat())
        )
        addListener(PanelAnimatorListener(viewTarget))
        if (delayed) {
          startDelay = 300
        }
      }
      animator.start()

      panelAnimator = animator
    }
  }

  /**
   * Also reports where the slider overlaps the stage. When showing, it passes the slider's screen
   * y minus its current translationY, which is its resting top: screen y 1500 while shifted down
   * by 80 gives 1420. When hiding, it passes -1.
   */
  private fun setSliderVisible(visible: Boolean) {
    val sliderTarget = seekSlider
    if (sliderTarget != null) {
      sliderAnimator?.cancel()
      val animator = AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(sliderTarget, "alpha", sliderTarget.alpha, if (visible) 1f else 0f),
          ObjectAnimator.ofFloat(sliderTarget, "translationY", sliderTarget.translationY, if (visible) 0f else sliderTarget.height.toFloat())
        )
        if (visible) {
          val location = IntArray(2).also { sliderTarget.getLocationOnScreen(it) }
          updateStageOverlapping((location[1] - sliderTarget.translationY).toInt())
        } else {
          updateStageOverlapping(-1)
        }
        addListener(PanelAnimatorListener(sliderTarget))
      }
      animator.start()

      sliderAnimator = animator
    }
  }

  /**
   * Every slider movement commits the intensity immediately, so release needs no handling.
   */
  override fun onSeekBarChanged(bar: SeekSlider, value: Float) {
    overlaySettings.intensity = value
    overlaySettings.commitChanges()
  }

  override fun onSeekBarReleased(bar: SeekSlider, value: Float) {}

  override fun onAttached(context : Context, panelView : View) {
    super.onAttached(context, panelView)

    // Views are looked up first because the adapter and slider setup below reads them through
    // these fields.
    toolbarView = panelView.findViewById(ToolPanelIds.toolbar)
    seekSlider = panelView.findViewById(ToolPanelIds.seekSlider)
    overlayList = panelView.findViewById(UiResourceIds.imgly_list_overlay)
    blendModeList = panelView.findViewById(ToolPanelIds.blendModeList)

    // overlay list

    overlayAdapter = AssetListAdapter().apply {
      setData(uiConfigOverlay.overlays)
      setListener {
        if (it is OverlayItem) {
          applyOverlayItem(it)
        }
      }
      // The preselected entry is matched by the id of the overlay currently in the settings.
      setSelection(uiConfigOverlay.overlays.findById<PanelItem>(overlaySettings.overlayAsset.id))
    }

    // blend mode list

    blendModeAdapter = AssetListAdapter().apply {
      setData(uiConfigOverlay.blendOptions)
      setListener {
        val item = it as? BlendModeItem
        if (item != null) {
          overlaySettings.blendMode = item.mode
          blendModeList?.scrollItemToVisibleArea(item)
          overlaySettings.commitChanges()
        }
      }
      // The cast requires every blendOptions entry to be a BlendModeItem; any other entry throws
      // here and in refreshBlendModeSelection.
      setSelection(uiConfigOverlay.blendOptions.firstOrNull { (it as BlendModeItem).mode == overlaySettings.blendMode })
    }

    // overlays list

    overlayList?.also { listView ->
      overlayAdapter?.also { listAdapter ->
        listView.setAdapter(listAdapter)
        // The selection is set inside the adapter block before this runs, so selectedPosition
        // already points at the active entry.
        listView.scrollToPosition(listAdapter.selectedPosition)
      }
    }

    // blend mode list

    blendModeList?.also { listView ->
      blendModeAdapter?.also { listAdapter ->
        listView.setAdapter(listAdapter)
        listView.scrollToPosition(listAdapter.selectedPosition)
        // Returning false leaves the touch to the list for scrolling; the touch only restarts the
        // hide timer.
        listView.setOnTouchListener { _, _ ->
          if (autoHide) {
            autoHideHandler.restart(2000)
          }
          false
        }
      }
    }

    // opacity slider

    seekSlider?.also { slider ->
      slider.setRange(0.0f, 1.0f)
      slider.setSteps(255)
      slider.setValue(overlaySettings.intensity)
      slider.setOnSeekBarChangeListener(this)
      // The slider starts pushed down by its own height, and the setSliderVisible call below
      // animates from that position.
      slider.translationY = slider.height.toFloat()
    }

    // True when the current overlay differs from OverlayConfig.NONE. Only then are the slider and
    // toolbar shown, with the toolbar appearing without delay.
    val noneVisible = OverlayConfig.NONE != overlaySettings.overlayAsset
    setSliderVisible(noneVisible)
    setToolbarVisible(noneVisible, false)
  }

  override fun onDetached() {}

  override fun createExitAnimator(panelView: View): AnimatorSet {
    return AnimatorSet().apply {
      // The panel slides down by the overlay list's height, or by its own height if the list is
      // absent.
      val fullHeight = (overlayList ?: panelView).height.toFloat()
      playTogether(ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(panelView, "translationY", 0f, fullHeight))
      addListener(PanelAnimatorListener(panelView))
      duration = 300
    }
  }

  override fun createShowAnimator(panelView: View): AnimatorSet {
    return AnimatorSet().apply {
      playTogether(
        ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(panelView, "translationY", (overlayList ?: panelView).height.toFloat(), 0f))
      addListener(PanelAnimatorListener(panelView))
      val uiStateMenu = stateHandler[UiStateMenu::class]
      // The panel appears instantly when UiStateMenu's toolId equals "imgly_tool_overlay";
      // otherwise it animates over 300 ms.
      duration = if (uiStateMenu.toolId == "imgly_tool_overlay") 0 else 300
    }
  }

  /**
   * If the asset map has no OverlayConfig for the item, a toast is shown and no setting changes.
   * Otherwise a non-none item sets the blend mode, the asset and the intensity, commits them, and
   * then shows or hides the slider and toolbar.
   */
  open fun applyOverlayItem(entity: OverlayItem) {
    val assetConfig = entity.getData<OverlayConfig>(this.assetConfig.getAssetMap(OverlayConfig::class.java))
    if (assetConfig == null) {
      Toast.makeText(AppContext.getContext(), "Missing asset data for " + entity.id, Toast.LENGTH_LONG).show()
    } else {
      if ("imgly_overlay_none" != entity.id) {
        if (assetConfig.id == overlaySettings.overlayAsset.id) {
          // Selecting the active overlay again cycles to the next blend mode
          blendModeAdapter?.also { blendModeAdapter ->
            val nextPosition = blendModeAdapter.selectedPosition + 1
            // The index wraps around: with 4 blend modes and position 3 selected, nextPosition 4
            // is not below itemCount, so index 0 is chosen.
            val blendModeItem =
              blendModeAdapter.getItemAt(if (nextPosition >= blendModeAdapter.itemCount) 0 else nextPosition) as? BlendModeItem
            if (blendModeItem != null) {
              overlaySettings.blendMode = blendModeItem.mode
            }
          }
        } else {
          overlaySettings.blendMode = assetConfig.blendMode
        }
      }

      overlaySettings.overlayAsset = assetConfig
      // Intensity is reset to the asset's opacity on every pick, even when the active overlay is
      // picked again to cycle blend modes.
      overlaySettings.intensity = assetConfig.opacity
      overlaySettings.commitChanges()
      overlayList?.scrollItemToVisibleArea(entity)
      // Pushes the changed blend mode and intensity back into the blend list and the slider.
      refreshBlendModeSelection()

      // Choosing "imgly_overlay_none" hides both views at once. Any other item shows them and,
      // with autoHide on, restarts the timer.
      if ("imgly_overlay_none" == entity.id) {
        setSliderVisible(false)
        setToolbarVisible(visible = false, delayed = false)
      } else {
        setSliderVisible(true)
        setToolbarVisible(visible = true, delayed = false)
        if (autoHide) {
          autoHideHandler.restart(2000)
        }
      }
    }
  }

  override fun getLayoutResource(): Int = LayoutResources.toolPanel

  override fun getHistorySettings(): Array<Class<out Settings<*>>> = arrayOf(OverlaySettings::class.java)

  /**
   * Selects the blend entry whose mode matches the settings, scrolls to it and sets the slider to
   * the stored intensity.
   */
  protected open fun refreshBlendModeSelection() {
    blendModeList?.also { listView ->
      blendModeAdapter?.also { listAdapter ->
        listAdapter.setSelection(uiConfigOverlay.blendOptions.firstOrNull { (it as BlendModeItem).mode == overlaySettings.blendMode })
        listView.scrollToPositionWithMode(listAdapter.selectedPosition, true)
      }
    }
    seekSlider?.setValue(overlaySettings.intensity)
  }

  /**
   * Kept in the companion, autoHide is shared by every panel instance. It is read at each touch
   * and selection, so a change takes effect without reattaching.
   */
  companion object {
    /**
     * When set to true, the toolbar will hide after 2 seconds of inactivity.
     */
    @JvmField
    var autoHide = true
  }
}
