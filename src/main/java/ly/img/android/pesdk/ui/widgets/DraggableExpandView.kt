package ly.img.android.pesdk.ui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A bottom container whose content can be pulled up and down by its top edge. Expanded, the
 * content fills the view; collapsed, it gives up the upper half, which stays empty and lets
 * touches through. [expand] and [collapse] move it there; a drag released past the middle goes to
 * the nearer end.
 */
open class DraggableExpandView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val basePaddingTop = paddingTop
    private val handleHeight = HANDLE_HEIGHT_DP * resources.displayMetrics.density
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var isExpanded = true
    /** How far the content top is moved down, 0 (expanded) to [maxOffset] (collapsed). */
    private var offset = 0f
    private var animator: ValueAnimator? = null

    private var dragStartY = 0f
    private var dragStartOffset = 0f
    private var isDragging = false
    private var isHandleTouched = false

    private val maxOffset: Float
        get() = height * COLLAPSED_SHARE

    fun expand() {
        isExpanded = true
        animateTo(0f)
    }

    fun collapse() {
        isExpanded = false
        animateTo(maxOffset)
    }

    private fun setOffset(value: Float) {
        offset = value.coerceIn(0f, maxOffset)
        setPadding(paddingLeft, basePaddingTop + offset.roundToInt(), paddingRight, paddingBottom)
    }

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(offset, target).apply {
            duration = ANIMATION_DURATION
            addUpdateListener { setOffset(it.animatedValue as Float) }
            start()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The collapsed offset is a share of the height, so it follows a new height.
        post { setOffset(if (isExpanded) 0f else maxOffset) }
    }

    /** A touch starting on the content's top edge; a move past the touch slop becomes a drag. */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(event)
            MotionEvent.ACTION_MOVE -> if (isHandleTouched && abs(event.y - dragStartY) > touchSlop) {
                isDragging = true
                animator?.cancel()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isHandleTouched = false
        }
        return isDragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // No child took the touch: it is kept only when it starts on the top edge.
            MotionEvent.ACTION_DOWN -> {
                startTouch(event)
                return isHandleTouched
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isHandleTouched) return false
                isDragging = true
                animator?.cancel()
                setOffset(dragStartOffset + event.y - dragStartY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    if (offset < maxOffset / 2) expand() else collapse()
                }
                isDragging = false
                isHandleTouched = false
            }
        }
        return isHandleTouched || isDragging
    }

    private fun startTouch(event: MotionEvent) {
        val top = basePaddingTop + offset
        isHandleTouched = event.y >= top && event.y <= top + handleHeight
        isDragging = false
        dragStartY = event.y
        dragStartOffset = offset
    }

    companion object {
        private const val COLLAPSED_SHARE = 0.5f
        private const val HANDLE_HEIGHT_DP = 32f
        private const val ANIMATION_DURATION = 300L
    }
}
