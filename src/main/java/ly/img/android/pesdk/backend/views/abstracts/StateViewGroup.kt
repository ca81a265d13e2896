package ly.img.android.pesdk.backend.views.abstracts

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * A view group bound to the editor's [StateHandler], which it takes from its view context. While
 * attached to a window it is registered with the handler for its events. Each child fills the
 * group's area inside its padding.
 */
abstract class StateViewGroup
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
    : ViewGroup(context, attrs, defStyleAttr) {

    // Layout previews have no view context to take a handler from, so they get a fresh one.
    val stateHandler: StateHandler = if (isInEditMode) StateHandler(context, object : SettingsList(EditorType.PESDK) {}) else StateHandler.findInViewContext(context)

    protected var uiDensity: Float = resources.displayMetrics.density

    protected open fun onAttachStateHandler(stateHandler: StateHandler) {

    }

    protected open fun onDetachStateHandler(stateHandler: StateHandler) {

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        // Wrapped sizes take the largest child.
        var width = 0
        var height = 0
        for (i in 0 until childCount) {
            getChildAt(i).takeIf { it.visibility != GONE }?.let {
                width = maxOf(width, it.measuredWidth)
                height = maxOf(height, it.measuredHeight)
            }
        }
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).layout(paddingLeft, paddingTop, r - l - paddingRight, b - t - paddingBottom)
        }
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
