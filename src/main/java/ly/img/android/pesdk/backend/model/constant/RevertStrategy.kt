package ly.img.android.pesdk.backend.model.constant

/**
 * How a settings value is dumped for the undo history and put back on restore.
 */
enum class RevertStrategy {
    /** Immutable values: the value itself is dumped and restored. */
    PRIMITIVE,
    /** Not part of the history: nothing is dumped, a restore leaves the value alone. */
    NONE,
    /** Mutable values: a clone is dumped, and a clone of the dump is restored. */
    CLONE_REVERT,
    /** A list of layer settings: each layer is dumped with its values and the list refilled on restore. */
    SETTINGS_LIST_REVERT,
    /** The value implements Revertible and copies a dumped clone back into itself. */
    REVERTIBLE_INTERFACE
}
