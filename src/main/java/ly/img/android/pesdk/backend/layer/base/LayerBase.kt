package ly.img.android.pesdk.backend.layer.base

import android.graphics.Rect
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MotionEvent2

/**
 * The base of all layers: the state they belong to, the stage size, selection, and the show
 * state events (image rect, canvas transformation) while attached. Attached, a layer is also
 * registered with the state handler, so the event table of its class reaches it.
 */
abstract class LayerBase(val stateHandler: StateHandler) : LayerI, LayerPropertyHolder {

    val uiDensity: Float = (stateHandler.context ?: AppContext.getContext()).resources.displayMetrics.density

    /** True while the layer's settings are the selected ones. */
    var isEnabled = false
        private set

    protected val stage = Rect()
    private var isAttached = false

    private val showStateListener = StateHandler.StateListener { event, _ ->
        val showState = stateHandler.obtainSettings(EditorShowState::class.java)
        when (event) {
            "EditorShowState.IMAGE_RECT" -> setImageRect(showState.getImageRect())
            "EditorShowState.TRANSFORMATION" -> onWorldTransformationChanged(showState)
        }
    }

    override fun onAttached(): Boolean {
        if (!isAttached) {
            isAttached = true
            stateHandler.register(this)
            stateHandler.addEventCallback(showStateListener, "EditorShowState.IMAGE_RECT", "EditorShowState.TRANSFORMATION")
            val showState = stateHandler.obtainSettings(EditorShowState::class.java)
            setImageRect(showState.getImageRect())
            onAttachedToUI(stateHandler)
            onWorldTransformationChanged(showState)
        }
        return true
    }

    override fun onDetached() {
        if (isAttached) {
            isAttached = false
            stateHandler.unregister(this)
            stateHandler.removeEventCallback(showStateListener)
            onDetachedFromUI(stateHandler)
        }
    }

    protected open fun onAttachedToUI(stateHandler: StateHandler) {}

    protected open fun onDetachedFromUI(stateHandler: StateHandler) {}

    /**
     * The canvas moved, zoomed or the crop changed.
     */
    open fun onWorldTransformationChanged(showState: EditorShowState) {}

    override fun onSizeChanged(width: Int, height: Int) {
        stage.set(0, 0, width, height)
    }

    override fun onActivated() {
        isEnabled = true
    }

    override fun onDeactivated() {
        isEnabled = false
    }

    override fun doRespondOnClick(event: MotionEvent2) = false

    override fun onMotionEvent(event: MotionEvent2) {}

    override fun isSelectable() = false
}
