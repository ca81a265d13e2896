/*
 * Tells a stored value, which may itself be null, apart from having no value.
 */
package ly.img.android.pesdk.backend.model.state.manager

internal sealed interface StateOptional {
    data class Value(val value: Any?) : StateOptional
    object None : StateOptional
}
