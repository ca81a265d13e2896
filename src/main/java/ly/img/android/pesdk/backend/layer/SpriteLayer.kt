package ly.img.android.pesdk.backend.layer

import ly.img.android.pesdk.backend.layer.base.BaseLayer
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

abstract class SpriteLayer(
  stateHandler: StateHandler,
  private val settings: SpriteLayerSettings
) : BaseLayer(stateHandler) {

  private val loadStateLazy by lazy { stateHandler.obtainSettings(LoadState::class.java) }
  private val videoStateLazy by lazy { stateHandler.obtainSettings(VideoState::class.java) }

  private val videoState get() = videoStateLazy

  /**
   * Checks if the current trimmed presentation time of the video lies within the time frame of the layer
   */
  private fun isInVideoRange(): Boolean {
    val startTime = settings.startTime
    val endTime = settings.endTime

    val presentationTimeTrim = videoState.getTrimmedPresentationTime()

    // Both ends are inclusive: with start 0 and end 5, a presentation time of exactly 5 still
    // counts as in range.
    return (startTime <= presentationTimeTrim && presentationTimeTrim <= endTime)
  }

  /**
   * A Sprite Layer is movable when its settings allow it
   *
   * @return true if movable
   */
  fun isMovable(): Boolean {
    // Fixed sprites stay where they are.
    return !settings.isFixed()
  }

  /**
   * An enabled layer is selectable at any time; a disabled one only inside its time frame.
   */
  override fun isSelectable(): Boolean {
    return isEnabled || isInVideoRange()
  }

  override fun shouldDrawLayer(): Boolean {
    // While trimming, an enabled layer is drawn at any time; otherwise it is drawn only inside its
    // own time frame.
    return (isEnabled && videoState.isTrim) || isInVideoRange()
  }

}
