package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The editor's place for the panels of the open tools: each tool the menu stack gets shows its
 * panel here, the newest in front. Leaving a tool takes its panel out (see AbstractToolPanel.detach).
 */
class ToolContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var stateHandler: StateHandler? = null

    private val onStackChanged = StateHandler.StateListener { _, _ -> ThreadUtils.runOnMainThread { attachPanels() } }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val stateHandler = StateHandler.findInViewContext(context)
        this.stateHandler = stateHandler
        stateHandler.addEventCallback(onStackChanged, UiStateMenu.TOOL_STACK_CHANGED)
        attachPanels()
    }

    override fun onDetachedFromWindow() {
        stateHandler?.removeEventCallback(onStackChanged)
        stateHandler = null
        super.onDetachedFromWindow()
    }

    private fun attachPanels() {
        val stateHandler = stateHandler ?: return
        for (entry in ArrayList(stateHandler[UiStateMenu::class].toolStack)) {
            if (!entry.panel.isAttached) entry.panel.attach(this)
        }
    }
}
