package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import ly.img.android.R

/**
 * A question shown over the root view: title, message, a confirm and a cancel button. It covers
 * and dims the root view, taking its touches, until a button is pressed; the callback then hears
 * true for confirm and false for cancel.
 */
class PermissionDialog(context: Context) : FrameLayout(context) {

    private var callback: ((Boolean) -> Unit)? = null

    init {
        setBackgroundColor(context.resources.getColor(R.color.imgly_dialog_dim, null))
        // Touches beside the card stay here instead of reaching the editor below.
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.imgly_widget_dialog, this, true)
        findViewById<Button>(R.id.imgly_dialog_ok).setOnClickListener { close(true) }
        findViewById<Button>(R.id.imgly_dialog_cancel).setOnClickListener { close(false) }
    }

    fun setCallback(callback: (Boolean) -> Unit): PermissionDialog {
        this.callback = callback
        return this
    }

    /**
     * Shows the dialog over [rootView]. Without a title the title line is hidden; the buttons
     * default to "Yes" and "No".
     */
    fun show(rootView: View, title: String? = null, message: String, ok: String? = null, cancel: String? = null) {
        findViewById<TextView>(R.id.imgly_dialog_title).apply {
            text = title
            visibility = if (title == null) GONE else VISIBLE
        }
        findViewById<TextView>(R.id.imgly_dialog_message).text = message
        findViewById<Button>(R.id.imgly_dialog_ok).text = ok ?: resources.getString(R.string.imgly_dialog_yes)
        findViewById<Button>(R.id.imgly_dialog_cancel).text = cancel ?: resources.getString(R.string.imgly_dialog_no)
        val parent = rootView as? ViewGroup ?: rootView.rootView as ViewGroup
        parent.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun close(result: Boolean) {
        (parent as? ViewGroup)?.removeView(this)
        callback?.invoke(result)
    }

    companion object {
        /**
         * Removes the dialogs (questions and notices) shown over [rootView] without answering them;
         * true if there was one.
         */
        @JvmStatic
        fun dismissVisible(rootView: View): Boolean {
            val parent = rootView as? ViewGroup ?: rootView.rootView as? ViewGroup ?: return false
            val dialogs = (0 until parent.childCount).map { parent.getChildAt(it) }.filter { it is PermissionDialog || it is AlertDialogWidget }
            dialogs.forEach { parent.removeView(it) }
            return dialogs.isNotEmpty()
        }
    }
}
