package ly.img.android.pesdk.backend.model.state.manager

/**
 * Implemented by objects that hold a [StateHandler].
 */
interface StateHandlerOwner {
    /**
     * Used by the system to bind a state to an object.
     */
    var stateHandler: StateHandler

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }

    abstract class StateHandlerBinder {
        companion object {
            /**
             * JvmStatic lets Java call bindStateHandler on StateHandlerBinder directly, without
             * going through Companion.
             */
            @JvmStatic
            fun bindStateHandler(owner: StateHandlerOwner, stateHandler: StateHandler) {
                owner.bindStateHandler(stateHandler)
            }
        }
    }
}
