package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

open class ProviderState : ImglyState() {

  /**
   * add and remove only forward to this set. Listener has no methods, so each subclass decides
   * what to call on its members.
   */
  private val listeners = ListenerSet()

  /**
   * Add a [Listener] to the state.
   *
   * @param listener The [Listener] to be dispatched.
   */
  fun addListener(listener: Listener) {
    listeners.add(listener)
  }

  /**
   * Remove a [Listener] from the state.
   *
   * @param listener The [Listener] which should be removed.
   */
  fun removeListener(listener: Listener) {
    listeners.remove(listener)
  }

  /**
   * Listener for [ProviderState].
   *
   * This listener has no callbacks or methods.
   * Just a marker interface for subscription groups.
   *
   * @see ProviderState.addListener where listeners will be used.
   */
  interface Listener

  /**
   * Set that holds the listeners of the state.
   *
   * @see WeakCallSet for more info.
   */
  protected class ListenerSet : WeakCallSet<Listener>()

  companion object
}
