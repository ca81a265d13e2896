package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A plain view bound to the editor's [StateHandler], which it takes from its view context. While
 * attached to a window it is registered with the handler for its events.
 */
abstract class AbstractView
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : View(context, attrs, defStyleAttr) {

    // Layout previews have no view context to take a handler from, so they get a fresh one.
    val stateHandler: StateHandler = if (isInEditMode) StateHandler(context, object : SettingsList(EditorType.PESDK) {}) else StateHandler.findInViewContext(context)

    protected var uiDensity: Float = resources.displayMetrics.density

    /**
     * True while the view is attached: the time its background work (loading, playback drawing)
     * is still wanted. It turns false on detach, so such work stops.
     */
    @Volatile
    var isPlaybackActive: Boolean = false
        private set

    protected open fun onAttachStateHandler(stateHandler: StateHandler) {

    }

    protected open fun onDetachStateHandler(stateHandler: StateHandler) {

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isPlaybackActive = true
        onAttachStateHandler(stateHandler)
        stateHandler.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isPlaybackActive = false
        stateHandler.unregister(this)
        onDetachStateHandler(stateHandler)
    }
}
