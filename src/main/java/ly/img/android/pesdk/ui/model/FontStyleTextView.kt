/*
 * A text view that draws its text as one filled glyph path, centred in its bounds, instead of
 * using normal TextView drawing. Before drawing, draw() filters the text through a regex and
 * caches the result of the last input. Blank results fall back to a default resource string. The
 * path is built at ten times the text size and drawn on a canvas scaled by 0.1, so the two factors
 * cancel.
 */
package ly.img.android.pesdk.ui.model

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import java.util.regex.Pattern

import resources.SizeUnit

import geometry.CropRect

open class FontStyleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        includeFontPadding = false
        // Below Android P the view renders in a software layer, and from P on in a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        } else {
            setLayerType(LAYER_TYPE_HARDWARE, null)
        }
    }

    val drawBounds: CropRect = CropRect.obtain()
    val defaultText = getResources().getText(SizeUnit.defaultText).toString()
    /**
     * Matches any character that is not a letter, number, punctuation or separator, so symbols
     * such as emoji and control characters like "\n" are removed.
     */
    val textRegex = "[^\\p{L}\\p{N}\\p{P}\\p{Z}]"

    val drawPaint = TextPaint().apply {
        style = Paint.Style.FILL
    }
    val drawPath = Path()

    override fun draw(canvas: Canvas) {
        // The colour follows the current drawable state, such as pressed, and falls back to the
        // default colour.
        drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
        drawPaint.typeface = typeface
        drawPaint.textSize = textSize * 10
        val filteredText = filterText(text)
        val drawText = if (filteredText.isNullOrBlank()) defaultText else filteredText

        // The path origin is the baseline at 0,0, so glyph tops have negative y values.
        drawPaint.getTextPath(drawText, 0, drawText.length, 0f, 0f, drawPath)
        drawPath.computeBounds(drawBounds, false)
        // The translation below centres the path bounds in the view. For example, with width 200
        // and bounds 10..110, x shifts by -10 + 50 = 40, so the box centre 60 lands on 100.
        canvas.scale(0.1f, 0.1f, width / 2f, height / 2f)
        canvas.translate(
            -drawBounds.getLeft() + (width - (drawBounds.getRight() - drawBounds.getLeft())) / 2f,
            -drawBounds.getTop() + (height - (drawBounds.getBottom() - drawBounds.getTop())) / 2f
        )
        canvas.drawPath(drawPath, drawPaint)
    }

    /**
     * Being final, subclasses cannot change this call while the init block runs during
     * construction.
     */
    final override fun setLayerType(layerType: Int, paint: Paint?) {
        super.setLayerType(layerType, paint)
    }

    /**
     * Remove invalid characters from given text
     */
    fun filterText(text: CharSequence): String {
        // The comparison uses equals, so repeating the same text returns the stored result without
        // compiling the pattern again; the first call always computes because cachedText starts as
        // null.
        if (text == cachedText) return cachedResult

        val filteredText = text
            .let { Pattern.compile(textRegex).matcher(it) }
            .replaceAll("")

        cachedText = text
        cachedResult = filteredText
        return filteredText
    }
    var cachedText: CharSequence? = null
    var cachedResult: String = ""
}
