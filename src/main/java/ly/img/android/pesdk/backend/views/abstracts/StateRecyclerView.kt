/*
 * A RecyclerView base class that owns a StateHandler and ties it to the window lifecycle. On
 * attach, the subclass hook runs first and the view then registers with the handler. On detach,
 * the view unregisters first and the detach hook runs last, so the hooks bracket the time the view
 * is registered.
 */
package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner

abstract class StateRecyclerView
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : RecyclerView(context, attrs, defStyleAttr), StateHandlerOwner {

    // In the layout editor there is no editor context to search, so a fresh handler is built over
    // an empty PESDK settings list.
    override var stateHandler: StateHandler = if (isInEditMode) StateHandler(context, object : SettingsList(EditorType.PESDK) {}) else StateHandler.findInViewContext(context)

    protected var uiDensity: Float = resources.displayMetrics.density

    protected open fun onAttachStateHandler(stateHandler: StateHandler) {

    }

    protected open fun onDetachStateHandler(stateHandler: StateHandler) {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAttachStateHandler(stateHandler)
        stateHandler.register(this)
    }

    // Unregistering before the hook means the subclass cleans up after the view has stopped being
    // registered.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregister(this)
        onDetachStateHandler(stateHandler)
    }
}
