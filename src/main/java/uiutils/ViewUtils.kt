package uiutils

import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /** Calls [action] for [view] and every view below it. */
    @JvmStatic
    fun forEachView(view: View, action: (View) -> Unit) {
        action(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                forEachView(view.getChildAt(i), action)
            }
        }
    }
}
