package ly.img.android.pesdk.backend.model.state.manager

/**
 * Implemented by objects that hold a [StateHandler].
 */
interface StateHandlerOwner : ly.img.android.pesdk.ui.activity.StateHandlerOwner {
    /**
     * Used by the system to bind a state to an object.
     */
    fun setStateHandler(stateHandler: StateHandler)

    abstract class StateHandlerBinder {
        companion object {
            /**
             * JvmStatic lets Java call bindStateHandler on StateHandlerBinder directly, without
             * going through Companion.
             */
            @JvmStatic
            fun bindStateHandler(owner: StateHandlerOwner, stateHandler: StateHandler) {
                owner.setStateHandler(stateHandler)
            }
        }
    }
}
