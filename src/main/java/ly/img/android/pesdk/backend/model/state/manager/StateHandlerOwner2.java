package ly.img.android.pesdk.backend.model.state.manager;

/**
 * This class can return a stateHandler if needed.
 */
public interface StateHandlerOwner2 {
  /**
   * Return a StateHandler if needed
   *
   * @return The StateHandler or null
   */
  StateHandler getStateHandler();
}
