/*
 * Renders the device time as boxed text, with hour and minute taken once from a single timestamp
 * at construction and formatted in the default locale. In 12-hour mode it also draws a lowercase
 * am/pm marker in its own font and color at the bottom-right corner. The base BoxedTextDrawable
 * draws generateText's "hour:minute" string using the fixed textSize and the bottom padding, and
 * the padding leaves room for the marker. draw then paints the marker over the base drawing.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import android.text.format.DateFormat
import geometry.CropRect
import ly.img.android.pesdk.backend.smart.BoxedTextDrawable
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * This sticker uses the system time to render the time into the sticker.
 * The time is read once, when the sticker is created.
 */
open class TimeTextSticker(context: Context, amPmColor: Int, textColor: Int, font: SmartFont = SmartFont.OpenSans, fillColor: Int = Color.TRANSPARENT, outlineColor: Int = Color.TRANSPARENT)
    : BoxedTextDrawable(context, textColor, font, fillColor, outlineColor) {

    /**
     * One shared instant keeps the hour, minute and marker consistent with each other.
     */
    private val lastUpdated = Date()
    private val locale = Locale.getDefault()

    private val layoutHeight = 330f

    /**
     * Read once, so a later change to the system setting does not affect an existing sticker.
     */
    private val is12Hour = !DateFormat.is24HourFormat(context)

    protected val isTwelveHour get() = is12Hour

    /**
     * "hh" gives 01–12 and "HH" gives 00–23.
     */
    protected val hourText: String = SimpleDateFormat(if (is12Hour) "hh" else "HH", locale).format(lastUpdated)
    protected val minuteText: String = SimpleDateFormat("mm", locale).format(lastUpdated)

    protected val amPmFont = if (is12Hour) getDrawableFont(SmartFont.OpenSans) else null
    /**
     * In an English locale, "PM" becomes "pm". In 24-hour mode the marker is empty.
     */
    protected val amPmMarker: String = if (is12Hour) SimpleDateFormat("a", locale).format(lastUpdated).lowercase(locale) else ""
    protected val amPmTextSize = 100f
    protected val amPmPaint: TextPaint? by lazy {
        // amPmFont is non-null here because both values are guarded by the same 12-hour flag.
        if (isTwelveHour) TextPaint(fillPaint).apply {
            textSize = amPmTextSize
            typeface = amPmFont!!.typeface
            color = amPmColor
        } else null
    }
    protected val markerBounds by lazy { amPmFont?.calculateTextBounds(amPmMarker, amPmTextSize) ?: CropRect.obtain() }

    /**
     * Reading markerBounds here forces it to be computed during construction. The padding is the
     * marker height plus 50.
     */
    private val bottomPadding = if (is12Hour) markerBounds.height + 50 else 0f

    override val textSize: Float get() = layoutHeight
    override val bottom: Float get() = bottomPadding

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawMarker(canvas)
    }

    fun drawMarker(canvas: Canvas) {
        if (is12Hour) {
            // Subtracting the marker bounds from the sticker size places the marker at the
            // bottom-right corner.
            canvas.drawText(amPmMarker, size.width - markerBounds.right, size.height - markerBounds.bottom, amPmPaint!!)
        }
    }

    override fun generateText(): String {
        // For example, "09:05".
        return "$hourText:$minuteText"
    }
}
