package ly.img.android.pesdk.backend.text_design.model.row.shearing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import textline.TextLine

/**
 * An ornament row of sheared bars, [width] by [height].
 */
class ShearingRow(
    width: Float,
    private val height: Float,
    private val lineType: ShearingLineType,
) : TextLine(width) {

    enum class ShearingLineType {
        /** One bar across the row. */
        longLine,
        /** A long bar and a short one beside it. */
        longAndShortLine
    }

    private val path = Path()

    override fun layout() {
        bounds.set(0f, 0f, width, height)
        path.reset()
        when (lineType) {
            ShearingLineType.longLine -> addBar(0f, width)
            ShearingLineType.longAndShortLine -> {
                addBar(0f, width * 0.7f)
                addBar(width * 0.75f, width)
            }
        }
    }

    // A parallelogram from left to right whose top edge is shifted right by the row height.
    private fun addBar(left: Float, right: Float) {
        val shear = height.coerceAtMost((right - left) / 2)
        path.moveTo(left + shear, 0f)
        path.lineTo(right, 0f)
        path.lineTo(right - shear, height)
        path.lineTo(left, height)
        path.close()
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        canvas.drawPath(path, paint)
    }
}
