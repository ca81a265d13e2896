package ly.img.android.pesdk.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * A panel that unfolds: [show] grows it from no height to its full height, [hide] folds it back
 * and then takes it out of the layout (GONE). Its content is revealed from the top.
 */
open class ExpandableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The shown part of the full height, 0 to 1. */
    private var expandFraction = 1f
    private var animator: ValueAnimator? = null

    fun show() {
        // A hidden panel unfolds from nothing, not from where it was folded.
        if (visibility != VISIBLE) {
            expandFraction = 0f
            visibility = VISIBLE
        }
        animateTo(1f)
    }

    fun hide() {
        animateTo(0f)
    }

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(expandFraction, target).apply {
            duration = ANIMATION_DURATION
            addUpdateListener {
                expandFraction = it.animatedValue as Float
                requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                private var canceled = false
                override fun onAnimationCancel(animation: Animator) {
                    canceled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!canceled && target == 0f) visibility = GONE
                }
            })
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, (measuredHeight * expandFraction).roundToInt())
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
