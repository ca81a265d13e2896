/*
 * Switches the given views to hardware layers when an animation starts and restores each view's
 * earlier layer type when it ends.
 */
package ly.img.android.pesdk.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Draws the animated [views] through hardware layers while the animation runs. */
class PanelAnimatorListener(private vararg val views: View) : AnimatorListenerAdapter() {
    /**
     * Layer types saved on start, by view index, so onAnimationEnd can restore them.
     */
    private val layerTypes = IntArray(views.size)

    override fun onAnimationStart(animation: Animator) {
        views.forEachIndexed { i, view ->
            layerTypes[i] = view.layerType
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        views.forEachIndexed { i, view -> view.setLayerType(layerTypes[i], null) }
    }
}
