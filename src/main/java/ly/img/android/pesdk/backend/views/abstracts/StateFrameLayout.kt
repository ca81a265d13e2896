package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A FrameLayout bound to the editor's [StateHandler], which it takes from its view context. While
 * attached to a window it is registered with the handler for its events.
 */
abstract class StateFrameLayout
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : FrameLayout(context, attrs, defStyleAttr) {

    // Layout previews have no view context to take a handler from, so they get a fresh one.
    val stateHandler: StateHandler = if (isInEditMode) StateHandler(context, object : SettingsList(EditorType.PESDK) {}) else StateHandler.findInViewContext(context)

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

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateHandler.unregister(this)
        onDetachStateHandler(stateHandler)
    }
}
