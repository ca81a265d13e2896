/*
 * Draws a filled rectangle with the ratio in aspect and a thin outline, inside the view's padding.
 * The constructor reads optional stroke and fill color state lists from the CropViewStyleable
 * theme attributes. drawableStateChanged turns those lists into the current fillColor and
 * strokeColor for the view's drawable state. Setting aspect invalidates the view, and onDraw then
 * builds a fill rect and an outline rect with CropRect.generateCenteredRect. It draws both with
 * one shared Paint, fill first so the outline lands on top.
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
import geometry.CropRect
import kotlin.math.floor
import transform.CropViewStyleable

/**
 * A View to render a ratio rectangle with fill and stroke.
 * The ratio of the rectangle is always given by aspect
 *
 */
class CropAspectView : View {
    /**
     * Full constructor used to inflate this view
     * @param context the context to inflate
     * @param attrs the attribute source
     * @param defStyleAttr the style attribute
     */
    @JvmOverloads public constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Clears the will-not-draw flag so that onDraw is called for this view.
        setWillNotDraw(false)

        val typedArray = context.theme.obtainStyledAttributes(
            attrs, CropViewStyleable.attrs, defStyleAttr, 0)

        val stateResolver = TypedValue()
        // A color list is only assigned when the attribute resolves; without one the matching
        // color stays 0, which Android draws as fully transparent.
        if (typedArray.getValue(CropViewStyleable.strokeColor, stateResolver))
            strokeColorStateList = ResourcesCompat.getColorStateList(resources, stateResolver.resourceId, context.theme)

        if (typedArray.getValue(CropViewStyleable.fillColor, stateResolver))
            fillColorStateList = ResourcesCompat.getColorStateList(resources, stateResolver.resourceId, context.theme)

        typedArray.recycle()
        // Resolves the state lists once during construction so the first draw already uses
        // state-matched colors.
        drawableStateChanged()
    }

    companion object

    private val density: Float = resources.displayMetrics.density

    private var fillColor: Int = 0
    private var strokeColor: Int = 0

    /**
     * Set the aspect ratio of the view.
     */
    var aspect = 0f
        set(value) {
            field = value
            invalidate()
        }

    val paint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
        }
    }

    internal var strokeColorStateList: ColorStateList? = null
    internal var fillColorStateList: ColorStateList? = null

    /**
     * getColorForState is given the previous color as its fallback, so a state the list does not
     * match keeps the last resolved color.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        val state = drawableState

        strokeColorStateList?.let {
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
        // This is half a pixel per density unit, so density 2.0 gives 1px; it is used as the
        // outline width and as the inset for the fill.
        val halfStroke = density * 0.5f
        // The fill rect is given halfStroke less width and height than the padded area; a 200px
        // wide view with 10px side padding and halfStroke 1 passes 179.
        val cropRect = CropRect.generateCenteredRect(
            aspect.toDouble(), 1.0,
            width.toDouble() - paddingLeft - paddingRight - halfStroke,
            height.toDouble() - paddingTop - paddingBottom - halfStroke
        )

        // Moves the rect into the padded area by the padding plus a quarter stroke, floored to
        // whole pixels: paddingLeft 10 with halfStroke 1 gives floor(10.5) = 10.
        cropRect.offset(
            floor(paddingLeft + halfStroke / 2.0).toFloat(),
            floor(paddingTop + halfStroke / 2.0).toFloat()
        )
        canvas.drawRect(cropRect, paint)
        cropRect.recycle()

        paint.apply {
            color = strokeColor
            style = Paint.Style.STROKE
            strokeWidth = halfStroke
        }
        // The outline uses the full padded size; because a stroke is centred on the rect edge, it
        // overlaps the border of the fill.
        CropRect.generateCenteredRect(
            aspect.toDouble(), 1.0,
            width.toDouble() - paddingLeft - paddingRight,
            height.toDouble() - paddingTop - paddingBottom
        ).apply {
            offset(
                paddingLeft.toFloat(),
                paddingTop.toFloat()
            )
            canvas.drawRect(this, paint)
            recycle()
        }
    }


}
