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
 * A notice shown over the root view: title, message and one OK button. It covers and dims the
 * root view, taking its touches, until OK is pressed; the callback then hears true.
 */
class AlertDialogWidget(context: Context) : FrameLayout(context) {

    private var callback: ((Boolean) -> Unit)? = null

    init {
        setBackgroundColor(context.resources.getColor(R.color.imgly_dialog_dim, null))
        // Touches beside the card stay here instead of reaching the editor below.
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.imgly_widget_dialog, this, true)
        findViewById<View>(R.id.imgly_dialog_cancel).visibility = GONE
        findViewById<Button>(R.id.imgly_dialog_ok).apply {
            text = resources.getString(R.string.imgly_dialog_ok)
            setOnClickListener {
                (this@AlertDialogWidget.parent as? ViewGroup)?.removeView(this@AlertDialogWidget)
                callback?.invoke(true)
            }
        }
    }

    fun setCallback(callback: (Boolean) -> Unit): AlertDialogWidget {
        this.callback = callback
        return this
    }

    fun show(title: String, message: String, rootView: View) {
        findViewById<TextView>(R.id.imgly_dialog_title).text = title
        findViewById<TextView>(R.id.imgly_dialog_message).text = message
        val parent = rootView as? ViewGroup ?: rootView.rootView as ViewGroup
        parent.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
