/*
 * Draws a filled circle with a thin outline, centred in the view, to mask round areas in a crop
 * interface. Like CropAspectView, it reads optional stroke and fill color state lists from the
 * CropViewStyleable attributes and resolves them in drawableStateChanged. onDraw then draws with
 * one shared Paint, fill first and outline second. The radius depends only on the view's width and
 * padding, not on its height.
 */
package ly.img.android.pesdk.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import kotlin.math.max
import transform.CropViewStyleable

/**
 * A View to mask out circular areas within things like a crop ui
 * it is always a centered circle within the given area
 *
 */
class CropMaskView : View {
    /**
     * Full constructor used to inflate this view
     * @param context the context to inflate
     * @param attrs the attribute source
     * @param defStyleAttr the style attribute
     */
    @JvmOverloads
    public constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        setWillNotDraw(false)

        val typedArray = context.theme.obtainStyledAttributes(
            attrs, CropViewStyleable.attrs, defStyleAttr, 0)

        val stateResolver = TypedValue()
        if (typedArray.getValue(CropViewStyleable.strokeColor, stateResolver))
            strokeColorStateList = ResourcesCompat.getColorStateList(resources, stateResolver.resourceId, context.theme)

        if (typedArray.getValue(CropViewStyleable.fillColor, stateResolver))
            fillColorStateList = ResourcesCompat.getColorStateList(resources, stateResolver.resourceId, context.theme)

        typedArray.recycle()
        drawableStateChanged()
    }

    companion object

    private val density: Float = resources.displayMetrics.density

    private var fillColor: Int = 0
    private var strokeColor: Int = 0

    val paint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    internal var strokeColorStateList: ColorStateList? = null
    internal var fillColorStateList: ColorStateList? = null

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val state = drawableState

        strokeColorStateList?.let {
            // The old color is the fallback, so a state the list does not match keeps the last
            // resolved color.
            strokeColor = it.getColorForState(state, strokeColor)
        }

        fillColorStateList?.let {
            fillColor = it.getColorForState(state, fillColor)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.apply {
            color = fillColor
            style = Paint.Style.FILL
            strokeWidth = 0f
        }
        val halfStroke = density * 0.5f
        val centerX = width / 2f
        val centerY = height / 2f
        // The radius is 65% of half the width minus the largest of the left, top and bottom
        // padding; a 100px wide view with 10px padding gives (50 - 10) * 0.65 = 26.
        val radius = (centerX - max(paddingLeft, max(paddingTop, paddingBottom))) * .65f
        // The fill circle is halfStroke smaller in radius, so the outline drawn at the full radius
        // sits on its edge.
        canvas.drawCircle(
            centerX,
            centerY,
            radius - halfStroke,
            paint
        )

        paint.apply {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeWidth = halfStroke
        }

        canvas.drawCircle(centerX, centerY, radius, paint)
    }
}
