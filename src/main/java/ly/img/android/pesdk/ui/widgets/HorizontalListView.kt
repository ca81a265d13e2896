/*
 * A horizontal RecyclerView that starts with a placeholder adapter and installs its own linear
 * layout manager. It can also install an item animator, and it has helpers that bring an adapter
 * entity into view. Scroll requests go through scrollItemToVisibleArea. That method waits for the
 * first layout through the layout-complete listener, then either smooth-scrolls with
 * SlowSmoothScroller or CenterSmoothScroller, or jumps with scrollToPositionWithOffset. Horizontal
 * fling speed is scaled, and multi-pointer touches or touches matching lastEventTime are refused.
 * From Android Q on, the left and right gesture-inset strips are excluded from system gestures.
 */
package ly.img.android.pesdk.ui.widgets

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import animators.ListItemAnimator
import ly.img.android.pesdk.backend.views.abstracts.StateRecyclerView
import ly.img.android.pesdk.ui.adapter.AdapterEvent
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.adapter.PlaceholderAdapter
import res.Styleables

open class HorizontalListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : StateRecyclerView(context, attrs, defStyle) {

    /**
     * Left and right edge strips, in that order, reset on every layout and handed to the system as
     * gesture exclusion areas; reusing them avoids allocating inside onLayout.
     */
    private val gestureExclusionRects = listOf(Rect(), Rect())
    val linearLayoutManager: LinearLayoutManager

    /**
     * Scales horizontal fling velocity: with 0.5 a fling of 4000 px/s becomes 2000 px/s, while
     * vertical velocity passes through unchanged.
     */
    protected var velocityMultiplier = 0.5

    /**
     * Reports each finished layout pass to at most one listener, which lets a scroll request made
     * before the first layout run once children exist.
     */
    inner class LinearLayoutManager(context: Context) : androidx.recyclerview.widget.LinearLayoutManager(context) {
        private var listener: LayoutStateListener? = null

        fun setOnLayoutCompleteListener(listener: LayoutStateListener?) {
            this.listener = listener
        }

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            // Called after super so the listener sees final child positions and
            // findFirstVisibleItemPosition returns a real index.
            listener?.onLayoutComplete(state)
        }
    }

    interface LayoutStateListener {
        fun onLayoutComplete(state: RecyclerView.State)
    }

    init {
        // The list holds a placeholder adapter until a real one is set, and onDetachedFromWindow
        // returns it to that state.
        super.setAdapter(PlaceholderAdapter())
        // The animated flag comes from the HorizontalListView styleable; without attributes, item
        // animation stays off.
        val animated = if (attrs != null) {
            context.theme
                .obtainStyledAttributes(attrs, Styleables.HorizontalListView, defStyle, 0)
                .getBoolean(Styleables.HorizontalListView_animated, false)
        } else {
            false
        }

        linearLayoutManager = LinearLayoutManager(context).apply {
            setOrientation(HORIZONTAL)
            setItemPrefetchEnabled(true)
            // Prefetch is enabled while scrolling, but the initial prefetch count used when this
            // list is nested inside another list is zero.
            setInitialPrefetchItemCount(0)
        }

        super.setLayoutManager(linearLayoutManager)
        setAnimated(animated)
    }

    /**
     * Jumps without animation so the entity's item starts offset pixels from the list start;
     * nothing happens unless the adapter is an AssetListAdapter.
     */
    open fun scrollToEntityOffset(entity: AdapterEvent, offset: Int) {
        val adapter = adapter as? AssetListAdapter ?: return

        val position = adapter.indexOf(entity)
        linearLayoutManager.scrollToPositionWithOffset(position, offset)
    }

    fun scrollEntityIntoView(entity: AdapterEvent) {
        scrollItemToVisibleArea(entity = entity, hardScroll = false, scrollToNext = true)
    }

    /**
     * With hardScroll the entity's own item is smooth-scrolled to; otherwise the target is the
     * next item, clamped to the last index, so its neighbour is revealed too. If scrollToNext is
     * set and children exist, the list smooth-scrolls there; otherwise it jumps only when the
     * target is not fully visible. Example: entity 4 of 10 with items 2..5 fully visible gives
     * target 5 and no jump; with 0..3 visible, it jumps so item 5 starts at offset 0.
     */
    open fun scrollItemToVisibleArea(entity: AdapterEvent, hardScroll: Boolean = false, scrollToNext: Boolean = true) {
        val adapter = adapter as? AssetListAdapter ?: return

        // Not laid out yet: retry once the next layout pass has completed.
        if (linearLayoutManager.findFirstVisibleItemPosition() < 0) {
            // The listener unregisters itself after one retry, and a second early call replaces
            // the first pending request, so only the latest retry runs.
            linearLayoutManager.setOnLayoutCompleteListener(object : HorizontalListView.LayoutStateListener {
                override fun onLayoutComplete(state: RecyclerView.State) {
                    scrollItemToVisibleArea(
                        entity,
                        hardScroll,
                        scrollToNext
                    )
                    linearLayoutManager.setOnLayoutCompleteListener(null)
                }
            })
            return
        }

        fun
                directScroll() {
            var position = adapter.indexOf(entity)

            if (hardScroll) {
                smoothScrollToPosition(position)
            } else if (scrollToNext && childCount > 0) {
                position += 1
                // Clamping keeps the target valid for the last entity: index 9 of 10 items gives
                // 10, which becomes 9.
                smoothScrollToPosition(Math.min(position, adapter.itemCount - 1))
            } else {
                position += 1
                position = Math.min(position, adapter.itemCount - 1)

                val dv = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                val dn = linearLayoutManager.findLastCompletelyVisibleItemPosition()

                // Jumping only when the target lies outside the fully visible range keeps an
                // already visible item from shifting the list.
                if (dv > position || position > dn) {
                    linearLayoutManager.scrollToPositionWithOffset(position, 0)
                }

            }
        }

        directScroll()
    }

    /**
     * Add, move and remove animate over 300 ms, while change duration is zero so in-place item
     * updates appear at once.
     */
    fun applyDefaultItemAnimator() {
        val animator: RecyclerView.ItemAnimator = ListItemAnimator()
        animator.addDuration = 300L
        animator.changeDuration = 0L
        animator.moveDuration = 300L
        animator.removeDuration = 300L
        itemAnimator = animator
    }

    /**
     * scrollToMiddle picks a scroller that centres the target item; otherwise the default snapping
     * of LinearSmoothScroller is used. Both share SlowSmoothScroller's timing.
     */
    open fun scrollToPositionWithMode(position: Int, scrollToMiddle: Boolean) {
        val sroer = if (scrollToMiddle) {
            CenterSmoothScroller(context)
        } else {
            SlowSmoothScroller(context)
        }

        sroer.targetPosition = position
        layoutManager?.startSmoothScroll(sroer)
    }

    /**
     * Only an AssetListAdapter wraps the holder; with any other adapter the holder is returned
     * unchanged.
     */
    open fun wrapViewHolder(viewHolder: RecyclerView.ViewHolder?): RecyclerView.ViewHolder? {
        return when (val adapter = this.adapter) {
            is AssetListAdapter -> adapter.wrapViewHolder(viewHolder)
            else -> viewHolder
        }
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        return super.fling((velocityX * velocityMultiplier).toInt(), velocityY)
    }

    /**
     * The real adapter is swapped for a new placeholder before detaching, so a caller must set the
     * adapter again after the view is reattached.
     */
    override fun onDetachedFromWindow() {
        super.setAdapter(PlaceholderAdapter())
        super.onDetachedFromWindow()
    }

    /**
     * Example: with a left inset of 48 px on a 1080 px-wide view, the strips are (0,0,48,height)
     * and (1080-right inset,0,1080,height).
     */
    override fun onLayout(changedCanvas: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changedCanvas, left, top, right, bottom)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val gestureInsets = rootView.rootWindowInsets.systemGestureInsets
            gestureExclusionRects[0].set(
                0, 0,
                gestureInsets.left, height
            )
            gestureExclusionRects[1].set(
                width - gestureInsets.right, 0,
                width, height
            );
            systemGestureExclusionRects = gestureExclusionRects
        }
    }

    /**
     * A touch whose event time equals lastEventTime is refused, and so is any multi-pointer event;
     * because of short-circuiting, super never sees either.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (lastEventTime == event.eventTime) {
            false
        } else {
            event.pointerCount == 1 && super.onTouchEvent(event)
        }
    }

    /**
     * Final so subclasses cannot swap the manager, since the scroll helpers always act on
     * linearLayoutManager.
     */
    override final fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        super.setLayoutManager(layout)
    }

    /**
     * Sends every plain smooth scroll through SlowSmoothScroller timing instead of the stock
     * scroller.
     */
    override fun smoothScrollToPosition(position: Int) {
        scrollToPositionWithMode(position, false)
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        super.setAdapter(adapter)
    }

    fun setAdapter(adapter: AssetListAdapter?) {
        super.setAdapter(adapter)
    }

    private open class SlowSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * Each scroll step takes a fixed 60 ms whatever its pixel distance, or 5 ms when the
         * distance is under 1 px.
         */
        override fun calculateTimeForScrolling(dx: Int): Int {
            return if (dx < 1) 5 else 60
        }
    }

    private class CenterSmoothScroller(context: Context) : SlowSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Returns the shift that aligns the centres and ignores snapPreference. Example: box
            // 0..1000 (centre 500) and view 800..1000 (centre 900) give -400.
            val snapStart = boxStart + (boxEnd - boxStart) / 2
            val start = viewStart + (viewEnd - viewStart) / 2
            return snapStart - start
        }
    }

    /**
     * Turning animation off removes the item animator entirely, so adapter changes apply without
     * transitions.
     */
    fun setAnimated(animated: Boolean) {
        if (animated) {
            applyDefaultItemAnimator()
        } else {
            itemAnimator = null
        }
    }

    /**
     * lastEventTime is static, so a single value blocks a matching touch in every
     * HorizontalListView instance.
     */
    companion object {
        // Touch events carrying this event time are ignored.
        @JvmField
        var lastEventTime = -1L
    }
}
