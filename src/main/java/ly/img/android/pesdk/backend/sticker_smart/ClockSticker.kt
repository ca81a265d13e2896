/*
 * Draws an analog clock as a 1024 by 1024 sticker: a filled face circle, an outline ring on the
 * same circle, and the two hands stroked as one bent path. The hour and minute are read once when
 * the object is built, so later draw calls show that same time. Each hand starts as a point
 * straight above the center and is turned about the center with its own matrix.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import geometry.Matrix2
import java.util.Calendar
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.smart.SmartFontDrawable

open class ClockSticker @JvmOverloads constructor(
    context: Context,
    handsColor: Int,
    faceColor: Int,
    outlineColor: Int,
) : SmartFontDrawable(context) {
  private val calendar = Calendar.getInstance()

  private val outlinePaint: Paint = Paint().apply {
    isAntiAlias = true
    color = outlineColor
    style = Paint.Style.STROKE
    strokeWidth = OUTLINE_WIDTH
  }

  private val facePaint: Paint = Paint().apply {
    isAntiAlias = true
    color = faceColor
    style = Paint.Style.FILL
  }

  private val handsPaint: Paint = Paint().apply {
    isAntiAlias = true
    color = handsColor
    style = Paint.Style.STROKE
    strokeWidth = LINE_WIDTH
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.BEVEL
  }


  /**
   * Calendar.HOUR is the 12-hour field, from 0 to 11, so noon and midnight both give 0 and the
   * hand points up.
   */
  private val hour = calendar[Calendar.HOUR]
  private val minute = calendar[Calendar.MINUTE]

  override fun calculateSize(): ImageSize {
    return ImageSize(1024, 1024)
  }

  private companion object {
    @Deprecated("")
    const val CENTER_X = 512f

    @Deprecated("")
    const val CENTER_Y = 512f

    /**
     * The outline stroke is centered on this 492 radius, so half of its 40 width reaches out to
     * 512 and touches the canvas edge.
     */
    @Deprecated("")
    const val RADIUS = CENTER_X - 20

    @Deprecated("")
    const val LINE_WIDTH = 60f

    @Deprecated("")
    const val OUTLINE_WIDTH = LINE_WIDTH - 20

    @Deprecated("")
    const val HOUR_LINE_LENGTH = 265f

    @Deprecated("")
    const val MINUTE_LINE_LENGTH = 355f
  }

  override fun draw(canvas: Canvas) {
    val hourHandEnd = floatArrayOf(CENTER_X, CENTER_Y - HOUR_LINE_LENGTH)
    val minuteHandEnd = floatArrayOf(CENTER_X, CENTER_Y - MINUTE_LINE_LENGTH)

    Matrix2.obtain().let {
      // Hands start pointing up and rotate clockwise: hour 3 gives 90 degrees, and minutes
      // advance the hour hand between hours.
      it.setRotate(360f * (hour + minute / 60f) / 12, CENTER_X, CENTER_Y)
      // Example: at 2:30 the angle is 360 * 2.5 / 12 = 75 degrees.
      it.mapPoints(hourHandEnd)
      it.recycle()
    }

    Matrix2.obtain().let {
      // Example: 15 minutes gives 360 * 15 / 60 = 90 degrees, so the hand points right.
      it.setRotate(360f * minute / 60, CENTER_X, CENTER_Y)
      it.mapPoints(minuteHandEnd)
      it.recycle()
    }

    // The path runs from the hour tip through the center to the minute tip, so the shared center
    // is drawn as one bevelled joint.
    val source = Path()
    source.moveTo(hourHandEnd[0], hourHandEnd[1])
    source.lineTo(CENTER_X, CENTER_Y)
    source.lineTo(minuteHandEnd[0], minuteHandEnd[1])

    // The face is drawn first, then the outline and then the hands, so the hands stay on top.
    canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, facePaint)
    canvas.drawCircle(CENTER_X, CENTER_Y, RADIUS, outlinePaint)
    canvas.drawPath(source, handsPaint)
  }
}
