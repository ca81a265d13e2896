package uiutils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * For an alpha animation of [view]: the view is visible while it runs and invisible once it ends
 * fully transparent.
 */
class ViewVisibilityListener(private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        if (view.alpha == 0f) view.visibility = View.INVISIBLE
    }
}
