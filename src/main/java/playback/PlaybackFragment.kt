package playback

import androidx.fragment.app.Fragment
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.activity.StateHandlerActivity
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner2

abstract class PlaybackFragment : Fragment(), StateHandlerOwner2 {

  /**
   * The callbacks default to no-ops, so they can be invoked before any setter has run. Subclasses
   * invoke them.
   */
  protected var onAudioTrackChange: (AudioTrackAsset?, Boolean) -> Unit = { _, _ -> }
    private set
  protected var onReady: () -> Unit = { }
    private set
  protected var onStateChanged: (PlaybackState) -> Unit = { }
    private set
  /**
   * The default state is held as a function, so it is evaluated when read rather than when set.
   */
  protected var defaultState: () -> PlaybackState = { PlaybackState.STOPPED }
    private set

  /**
   * Sets the callback for a change of the audio track
   */
  fun setOnAudioTrackChange(value: (AudioTrackAsset?, Boolean) -> Unit) {
    onAudioTrackChange = value
  }

  /**
   * The state that the [PlaybackFragment] takes once it becomes ready.
   */
  fun setDefaultState(value: () -> PlaybackState) {
    defaultState = value
  }

  /**
   * Sets the callback for the moment the fragment is ready
   */
  fun setOnReady(value: () -> Unit) {
    onReady = value
  }

  /**
   * Sets the callback for a change of the playback state
   */
  fun setOnStateChanged(value: (state: PlaybackState) -> Unit) {
    onStateChanged = value
  }

  enum class PlaybackState {
    PLAY, PAUSED, STOPPED
  }

  abstract fun stop(): Unit

  abstract fun play(): Unit

  abstract fun pause(): Unit


  //Obtain the stateHandler
  override fun getStateHandler(): StateHandler {
    // Throws unless the hosting activity is a StateHandlerActivity, including before attachment,
    // when activity is null.
    return (activity as? StateHandlerActivity)?.stateHandler
      ?: throw IllegalStateException("StateHandler only available the fragment is added to its container")
  }
}
