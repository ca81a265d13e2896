package ly.img.android.pesdk.backend.model.state.manager

/**
 * Told about each event a StateModel reports, after the StateHandler.
 */
interface StateChangeListener {
    fun onStateChangeEvent(event: String)
}
