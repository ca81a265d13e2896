/*
 * Draws a circular color-pipette loupe over the editor and moves its sampling point in response to
 * touch. The point lives in ColorPipetteState, and onActivated and onMotionEvent clamp it inside
 * pipetteBounds, which updatePipetteBounds rebuilds from cropRect on each call. onDrawUI fills an
 * outer ring with the preview color and masks the preview bitmap into the inner circle through an
 * offscreen layer. It then strokes two rings and a crosshair, whose shade flips with the
 * hysteresis in isBackgroundBright. initializePosition only centers the point on the stage when
 * the state has no position yet.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import geometry.CropRect
import ly.img.android.pesdk.backend.layer.base.UiLayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.GeometryUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.MotionEvent2

class ColorPipetteLayer(stateHandler: StateHandler) : UiLayer(stateHandler) {
  private val colorPipetteState = stateHandler.obtainSettings(ColorPipetteState::class.java)

  /**
   * Temporary rectangle
   */
  private val pipetteBounds = CropRect.permanent()

  private val bitmapPaint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }

  private val maskPaint = Paint().apply {
    // With SRC_IN, the bitmap keeps only the pixels where the white circle was already drawn in
    // the saved layer, so the square preview shows up as a disc.
    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    isAntiAlias = true
    isFilterBitmap = false
  }

  private val whitePaint = Paint().apply {
    isAntiAlias = true
    isFilterBitmap = true
  }

  private val fillPaint = Paint().apply {
    style = Paint.Style.FILL
    // Only a starting value, because onDrawUI replaces it with the preview color before every
    // fill.
    color = 0x66FFFFFF
    isAntiAlias = true
    isFilterBitmap = true
  }

  private val outerStrokePaint = Paint().apply {
    style = Paint.Style.STROKE
    strokeWidth = 2 * uiDensity
    isAntiAlias = true
    isFilterBitmap = true
  }

  private fun updateOuterStrokeColor() = outerStrokePaint.apply {
    color = if (isBackgroundBright()) 0x66000000 else 0x66FFFFFF
  }

  private val innerStrokePaint = Paint().apply {
    style = Paint.Style.STROKE
    strokeWidth = 1 * uiDensity
    isAntiAlias = true
    isFilterBitmap = true
  }

  /**
   * Copies cropRect into the reused rect and pulls its right and bottom edges in by one unit, so
   * clamped positions stop one unit short of those edges. The sort swaps edges that cross, for
   * example a crop 0.5 wide whose right edge would land left of its left edge.
   */
  private fun updatePipetteBounds(): CropRect = pipetteBounds.apply {
    set(cropRect)

    this.setBottom(this.getBottom() - 1.toFloat())
    this.setRight(this.getRight() - 1.toFloat())

    // Normalize the rect coordinates
    this.sort()
  }

  private fun updateInnerStrokeColor() = innerStrokePaint.apply {
    color = if (isBackgroundBright()) 0x29000000 else 0x29FFFFFF
  }

  /**
   * Hysteresis flag: it turns on only when luma goes above 0.7 and off only when luma drops below
   * 0.3, so colors in between keep the last shade and the strokes do not flicker.
   */
  private var isBrightBackground: Boolean = false

  private fun isBackgroundBright(): Boolean {
    // Rec. 709 weights, rounded and then scaled to 0..1. Pure green (0,255,0) gives 182.376, which
    // rounds to 182, and 182/255 ≈ 0.714 is above 0.7, so the flag turns on.
    val luma = kotlin.math.round((
      Color.red(colorPipetteState.getPipetteColor()) * 0.2126f +
        Color.green(colorPipetteState.getPipetteColor()) * 0.7152f +
        Color.blue(colorPipetteState.getPipetteColor()) * 0.0722f
      ).toDouble()).toFloat() / 255
    if (!isBrightBackground && luma > 0.7) {
      isBrightBackground = true
    } else if (isBrightBackground && luma < 0.3) {
      isBrightBackground = false
    }

    return isBrightBackground
  }

  /**
   * A pooled square with sides of 2*INNER_RADIUS dp, centered on the pipette position. onDrawUI
   * recycles it at the end.
   */
  private fun createLoupeBounds() = CropRect.obtain(
    -INNER_RADIUS * uiDensity, -INNER_RADIUS * uiDensity,
    INNER_RADIUS * uiDensity, INNER_RADIUS * uiDensity
  ).apply {
    setCenter(colorPipetteState.getPositionX(), colorPipetteState.getPositionY())
  }

  fun initializePosition(editorShowState: EditorShowState) {
    if (!colorPipetteState.hasPosition()) {
      val stageRect = editorShowState.stageRectFNew
      colorPipetteState.setPosition(stageRect.centerX(), stageRect.centerY())
      stageRect.recycle()
    }
  }

  /**
   * The crop can change while the layer is inactive, so a stored position is pulled back inside
   * the current bounds.
   */
  override fun onActivated() {
    super.onActivated()
    val rectF = updatePipetteBounds()

    if (colorPipetteState.hasPosition()) {
      colorPipetteState.setPosition(
        MathUtils.clamp(colorPipetteState.getPositionX(), rectF.getLeft(), rectF.getRight()),
        MathUtils.clamp(colorPipetteState.getPositionY(), rectF.getTop(), rectF.getBottom())
      )
    }

  }

  override fun onDrawUI(canvas: Canvas) {
    if (colorPipetteState.isActive()) {
      val loupe = createLoupeBounds()
      val cx = loupe.centerX()
      val cy = loupe.centerY()

      val radius = OUTER_RADIUS * uiDensity

      fillPaint.color = colorPipetteState.getPreviewColor()
      canvas.drawCircle(cx, cy, radius, fillPaint)

      // The offscreen layer covers only the loupe. restore composites it, and onPreviewDrawn is
      // signalled on every frame, even when no bitmap exists.
      canvas.saveLayer(loupe, bitmapPaint, Canvas.ALL_SAVE_FLAG)
      canvas.drawCircle(loupe.centerX(), loupe.centerY(), INNER_RADIUS * uiDensity, whitePaint.apply { color = 0xFFFFFFFF.toInt() })
      colorPipetteState.getPreviewBitmap()?.let { bitmap ->
        canvas.drawBitmap(bitmap, null, loupe, maskPaint)
      }
      colorPipetteState.onPreviewDrawn()
      canvas.restore()

      canvas.drawCircle(loupe.centerX(), loupe.centerY(), INNER_RADIUS * uiDensity, updateInnerStrokeColor())
      canvas.drawCircle(loupe.centerX(), loupe.centerY(), OUTER_RADIUS * uiDensity, updateOuterStrokeColor())

      // Each crosshair arm runs from 2dp to 5dp from the center. At density 2 that is 4px to 10px.
      val cross = 2 * uiDensity
      val crossLen = 3 * uiDensity + cross
      canvas.drawLine(loupe.centerX(), loupe.centerY() - cross, loupe.centerX(), loupe.centerY() - crossLen, updateOuterStrokeColor())
      canvas.drawLine(loupe.centerX(), loupe.centerY() + cross, loupe.centerX(), loupe.centerY() + crossLen, updateOuterStrokeColor())
      canvas.drawLine(loupe.centerX() - cross, loupe.centerY(), loupe.centerX() - crossLen, loupe.centerY(), updateOuterStrokeColor())
      canvas.drawLine(loupe.centerX() + cross, loupe.centerY(), loupe.centerX() + crossLen, loupe.centerY(), updateOuterStrokeColor())

      // Recycle
      loupe.recycle()
    }
  }

  /**
   * Snapshot taken at gesture start. Drags add the transform difference to positionX and
   * positionY.
   */
  private var touchDownTime = 0L

  private var positionX = 0f
  private var positionY = 0f

  override fun onMotionEvent(event: MotionEvent2) {
    super.onMotionEvent(event)
    val screenEvent = event.obtainScreenEvent()
    val diff = screenEvent.obtainTransformDifference()

    val rectF = updatePipetteBounds()

    // A short touch with little movement places the pipette at the touched point
    if (event.isRelease() && 150L > System.currentTimeMillis() - touchDownTime && 20 * uiDensity > GeometryUtils.distance(0f, 0f, diff.xDiff, diff.yDiff)) {
      // Subtracting the difference turns the release point back into the touch-down point. This
      // branch needs under 150ms and under 20dp of movement.
      val fs = screenEvent.getPosition(0)
      colorPipetteState.setPosition(
        MathUtils.clamp(fs[0] - diff.xDiff, rectF.getLeft(), rectF.getRight()),
        MathUtils.clamp(fs[1] - diff.yDiff, rectF.getTop(), rectF.getBottom())
      )
    } else {
      if (event.isStart()) {
        touchDownTime = System.currentTimeMillis()
        positionX = colorPipetteState.getPositionX()
        positionY = colorPipetteState.getPositionY()
      } else {
        var x = positionX + diff.xDiff
        var y = positionY + diff.yDiff

        // When the target overshoots, the anchor shifts by the overshoot, so reversing moves the
        // pipette at once. With left 0, positionX 10 and diff −30, x is −20, so positionX becomes
        // 30. A later diff of −25 then yields x = 5.
        if (rectF.getLeft() > x) {
          positionX += rectF.getLeft() - x
          x = rectF.getLeft()
        }
        if (rectF.getRight() < x) {
          positionX += rectF.getRight() - x
          x = rectF.getRight()
        }
        if (rectF.getTop() > y) {
          positionY += rectF.getTop() - y
          y = rectF.getTop()
        }
        if (rectF.getBottom() < y) {
          positionY += rectF.getBottom() - y
          y = rectF.getBottom()
        }
        // Moves halfway toward the clamped target on each event. With current 100 and target 200,
        // the result is 150.
        colorPipetteState.setPosition(
          0.5f * x + 0.5f * colorPipetteState.getPositionX(),
          0.5f * y + 0.5f * colorPipetteState.getPositionY()
        )
      }
    }

    // Runs for every event, including gesture start. The pooled diff and screenEvent are returned
    // afterward.
    colorPipetteState.requestUpdate()

    // Recycle
    diff.recycle()
    screenEvent.recycle()

    postInvalidateUi()
  }

  override fun doRespondOnClick(event: MotionEvent2) = false

  override fun isRelativeToCrop() = false
  override fun setImageRect(rect: Rect) {}

  companion object {
    const val INNER_RADIUS = 45
    const val OUTER_RADIUS = 53
  }
}
