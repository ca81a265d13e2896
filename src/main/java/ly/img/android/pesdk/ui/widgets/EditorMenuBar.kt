/*
 * Keeps the editor's button row in step with the menu state and the history. On attach it finds
 * the StateHandler of its context, wires each button's click, registers for tool stack and history
 * events and shows the current state; on detach it unregisters. Every event leads to update, which
 * picks the visible buttons and enables undo and redo.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import ly.img.android.R
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * The editor's buttons: at the main menu close, undo, redo and save; inside a tool accept and,
 * if the tool can be cancelled, cancel. Undo and redo step through the editor history.
 */
class EditorMenuBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var stateHandler: StateHandler? = null

    /**
     * Runs update on the main thread, where views may be changed, whatever thread sends the event.
     */
    private val onChange = StateHandler.StateListener { _, _ -> ThreadUtils.runOnMainThread { update() } }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val stateHandler = StateHandler.findInViewContext(context)
        this.stateHandler = stateHandler
        val menuState = stateHandler[UiStateMenu::class]
        val history = stateHandler[HistoryState::class]
        // Buttons missing from the layout are skipped by onClick, and the listeners are set again
        // on every attach.
        onClick(R.id.imgly_button_close) { menuState.onCloseClicked() }
        onClick(R.id.imgly_button_save) { menuState.onSaveClicked() }
        onClick(R.id.imgly_button_accept) { menuState.onAcceptClicked() }
        onClick(R.id.imgly_button_cancel) { menuState.onCancelClicked() }
        onClick(R.id.imgly_button_undo) { history.undo(EDITOR_HISTORY) }
        onClick(R.id.imgly_button_redo) { history.redo(EDITOR_HISTORY) }
        stateHandler.addEventCallback(
            onChange,
            UiStateMenu.TOOL_STACK_CHANGED, "HistoryState.HISTORY_CREATED", "HistoryState.UNDO", "HistoryState.REDO"
        )
        // Shows the current state at once rather than waiting for the first event.
        update()
    }

    override fun onDetachedFromWindow() {
        stateHandler?.removeEventCallback(onChange)
        // Cleared so that an update posted before detaching returns early instead of touching a
        // stale handler.
        stateHandler = null
        super.onDetachedFromWindow()
    }

    private fun onClick(id: Int, action: () -> Unit) {
        findViewById<View>(id)?.setOnClickListener { action() }
    }

    private fun show(id: Int, visible: Boolean) {
        findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun update() {
        val stateHandler = stateHandler ?: return
        val menuState = stateHandler[UiStateMenu::class]
        val history = stateHandler[HistoryState::class]
        val atRoot = menuState.isAtRoot()
        show(R.id.imgly_button_close, atRoot)
        show(R.id.imgly_button_save, atRoot)
        show(R.id.imgly_button_undo, atRoot)
        show(R.id.imgly_button_redo, atRoot)
        show(R.id.imgly_button_accept, !atRoot)
        // Cancel shows only inside a tool whose current panel allows cancelling; at the root only
        // close, save, undo and redo show.
        show(R.id.imgly_button_cancel, !atRoot && menuState.currentPanel.isCancelable())
        findViewById<View>(R.id.imgly_button_undo)?.isEnabled = history.canUndo(EDITOR_HISTORY)
        findViewById<View>(R.id.imgly_button_redo)?.isEnabled = history.canRedo(EDITOR_HISTORY)
    }

    private companion object {
        /** The history level of the editor itself (tools keep their own levels). */
        const val EDITOR_HISTORY = 0
    }
}
