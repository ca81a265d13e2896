package ly.img.android.pesdk.backend.model.state.manager

/**
 * A mutable value that takes back a state dumped earlier, see RevertStrategy.REVERTIBLE_INTERFACE.
 */
interface Revertible {
    fun revert(value: Any?)
}
