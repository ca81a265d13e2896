/*
 * Draws two square 478-pixel tiles from a leaf background bitmap, one at each side of a 1024-wide
 * canvas. The hour text is centered in the left tile and the minute text in the right one, and
 * drawMarker is called last. The single base box is turned off, because each tile is drawn here.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import geometry.CropRect
import ly.img.android.AppResources
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.MathUtils

/**
 * This Class can be used to create sticker frames like:
 * `|--9--|--9--|`
 * `|--15-|--15-|`
 * `|--45-|--45-|`
 */
open class DoubleTextSticker(
    context: Context,
    textColor: Int,
    fillColor: Int,
    font: SmartFont = SmartFont.OpenSans,
) : TimeTextSticker(context, textColor, fillColor, font, 0, 0) {

  override val cornerRadius: Float = 30f

  /**
   * Being lazy, each bounds value is measured once, on first use, from that text and textSize.
   */
  protected val firstTextBounds by lazy { drawableFont.calculateTextBounds(hourText, textSize) }
  protected val secondTextBounds by lazy { drawableFont.calculateTextBounds(minuteText, textSize) }

  override fun drawBox(canvas: Canvas) {
    // The box will not drawn.
    // We will draw this two times.
    // So we have to overwrite this function
  }

  override fun calculateSize(): ImageSize {
    // The height is one tile plus the base class's bottom value.
    return ImageSize(1024, MathUtils.roundToInt(boxLeafWidth + bottom))
  }

  override fun draw(canvas: Canvas) {
    // Uses the application's resources when no context is available.
    val res = context?.resources ?: AppResources.getAppResource()

    val sticker = BitmapConstants.decodeResource(res, R.drawable.box_leaf_background)
    val paintFilter = Paint()
    paintFilter.isFilterBitmap = true

    val boxLeafRect = CropRect.obtain(0, 0, boxLeafWidth, boxLeafWidth)
    canvas.drawBitmap(sticker, null, boxLeafRect, paintFilter)
    // drawText takes a baseline y, so subtracting the text's bounds center puts its visual middle
    // at the tile center. Example: a tile center of 239 and a bounds centerY of -50 give a
    // baseline of 289.
    canvas.drawText(
        hourText,
        boxLeafRect.centerX() - firstTextBounds.centerX(),
        boxLeafRect.centerY() + -firstTextBounds.centerY(),
        textPaint
    )

    // Moves the same rect to the right edge; with a width of 1024 its left side is at 1024 - 478 =
    // 546.
    boxLeafRect.offsetTo(size.width - boxLeafRect.width(), 0f)
    canvas.drawBitmap(sticker, null, boxLeafRect, paintFilter)
    canvas.drawText(
        minuteText,
        boxLeafRect.centerX() - secondTextBounds.centerX(),
        boxLeafRect.centerY() + -secondTextBounds.centerY(),
        textPaint
    )

    // The rect is recycled only after both tiles have used it.
    boxLeafRect.recycle()
    drawMarker(canvas)
  }

  companion object {
    const val boxLeafWidth = 478
    const val boxLeafHeight = 478
  }

}
