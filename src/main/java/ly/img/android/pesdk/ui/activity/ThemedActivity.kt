package ly.img.android.pesdk.ui.activity

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Base of the editor's activities; views that bring their own style attribute inflate their
 * content through [themedInflater].
 */
open class ThemedActivity : AppCompatActivity() {

    companion object {
        /**
         * An inflater for [context] themed with the style that [defStyleAttr] names in the
         * context's theme; the plain inflater of [context] if it names none.
         */
        @JvmStatic
        fun themedInflater(context: Context, defStyleAttr: Int): LayoutInflater {
            val value = TypedValue()
            val themed = if (defStyleAttr != 0 && context.theme.resolveAttribute(defStyleAttr, value, true) && value.resourceId != 0) {
                ContextThemeWrapper(context, value.resourceId)
            } else {
                context
            }
            return LayoutInflater.from(context).cloneInContext(themed)
        }
    }
}
