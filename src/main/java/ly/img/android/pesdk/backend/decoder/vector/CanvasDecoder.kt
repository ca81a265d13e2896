/*
 * Renders vector content by reflectively creating a CanvasDecoderDrawable subclass and drawing it
 * into fresh ARGB_8888 bitmaps. The instance is held lazily in drawInstance and shared by size
 * decoding and every bitmap request. invalidate releases it, so the next access rebuilds it and
 * the size is recomputed. Every bitmap path runs through drawAsBitmap, which divides the target
 * size by the sample size and scales the canvas by its inverse. When construction fails with a
 * caught exception, a 1024x1024 placeholder that prints an error message is drawn instead.
 */
package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Log

import androidx.annotation.Keep

import geometry.CropRect

import java.lang.ref.WeakReference

import kotlin.concurrent.thread
import kotlin.math.ceil
import kotlin.math.roundToInt

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.DrawableState
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.LazyValue
import ly.img.android.pesdk.utils.StackTraceUtils
import ly.img.android.pesdk.utils.ThreadUtils

/**
 * Canvas decode is a decoder for on draw logic.
 *
 * The drawing is done by an implementation of [CanvasDecoderDrawable], which is created by reflection.
 * It needs a constructor with a context and a metadata map, a constructor with the context only
 * or a constructor without any parameter.
 */
@Keep
open class CanvasDecoder
constructor(context: Context, private var drawClass: Class<out CanvasDecoderDrawable>, private var metadata: Map<String, String>? = null) : Decoder() {
  private val contextValue: WeakReference<Context> = WeakReference(context)

  override val isVector: Boolean
    get() = true

  // Fallback drawable: an opaque black 1024x1024 square with three centered white lines of text,
  // the first placed 1.5 line heights above the vertical center 512.
  private val brokenDrawable = object : CanvasDecoderDrawable(context) {

    override fun calculateSize(): ImageSize {
      return ImageSize(1024, 1024)
    }

    override fun draw(canvas: Canvas) {
      val paint = TextPaint()
      paint.color = -0x1000000
      paint.textSize = 100f
      paint.textAlign = Paint.Align.CENTER
      canvas.drawRect(0f, 0f, 1024f, 1024f, paint)
      paint.color = -0x1
      val fontMetrics = paint.fontMetrics
      val lineHeight = fontMetrics.bottom - fontMetrics.top
      var y = 512f - lineHeight * 1.5f
      canvas.drawText("Can't create Class", 512f, y, paint)

      y += lineHeight
      canvas.drawText("this could be a", 512f, y, paint)

      y += lineHeight
      canvas.drawText("Proguard/R8 Issue", 512f, y, paint)
    }
  }

  // Constructors are tried in order (Context, Map), then (Context), then no-arg. The context comes
  // from a weak reference, so it may be null if already collected. A NoSuchMethodException moves
  // on to the next constructor; any other exception in the first two attempts returns the
  // placeholder.
  internal val drawInstance = LazyValue {
    try {
      /**
       * Class<*> -> Context vs Class<*> -> context, Map<*, *>
       */
      try {
        return@LazyValue drawClass.getConstructor(Context::class.java, Map::class.java).newInstance(contextValue.get(), metadata)
      } catch (e: NoSuchMethodException) {
        try {
          return@LazyValue drawClass.getConstructor(Context::class.java).newInstance(contextValue.get())
        } catch (e1: NoSuchMethodException) {
        }
      }

    } catch (e: Exception) {
      Log.e("FATAL EXCEPTION",
          "Can't create CanvasDecoder.Drawable instance, because", e)
      return@LazyValue brokenDrawable
    }

    // Reached only when neither context constructor exists. Only an InstantiationException from
    // the no-arg constructor is turned into the placeholder.
    try {
      // Try to create a new Empty constructor
      drawClass.newInstance()
    } catch (e: InstantiationException) {
      Log.e("FATAL EXCEPTION",
          "\n" + """
                    Can't create new ${drawClass.name}(context),
                    because you need a constructor with the context parameter only OR without any parameter.
                    If you have this constructor this could be a proguard issue.
                 """.trimIndent(), e)
      brokenDrawable
    }
  }

  private fun drawAsBitmap(slice: CropRect?, sampleSize: Float): Bitmap {
    val bitmap: Bitmap
    val canvas: Canvas
    if (slice != null) {
      // The output is the slice size divided by the sample, e.g. a 1000x600 slice at sampleSize
      // 2.0 gives a 500x300 bitmap. The floor of 1 avoids a zero-sized bitmap, which createBitmap
      // rejects.
      val sliceWidth = (slice.width() / sampleSize).roundToInt().coerceAtLeast(1)
      val sliceHeight = (slice.height() / sampleSize).roundToInt().coerceAtLeast(1)

      bitmap = Bitmap.createBitmap(sliceWidth, sliceHeight, Bitmap.Config.ARGB_8888)
      canvas = Canvas(bitmap)

      canvas.translate(-slice.left, -slice.top)
    } else {
      val width = (size.width / sampleSize).roundToInt().coerceAtLeast(1)
      val height = (size.height / sampleSize).roundToInt().coerceAtLeast(1)

      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      canvas = Canvas(bitmap)
    }

    // The save/restore pair sits in try/finally, so the 1/sampleSize scale is undone even if the
    // drawable throws while drawing.
    canvas.save()
    val scale = 1f / sampleSize
    try {
      canvas.scale(scale, scale)
      drawInstance.value?.draw(canvas)
    } finally {
      canvas.restore()
    }

    // Detaches the bitmap from the canvas before returning, so the canvas no longer refers to the
    // returned bitmap.
    canvas.setBitmap(null) // killReference

    return bitmap
  }

  protected fun calculateImageSlice(bounds: RectF, region: RectF): CropRect {
    // The sample is derived from the whole bounds, not the region, so every slice of one bounds
    // shares the same scale. Offsetting by the bounds origin makes the region relative to the
    // bounds.
    val sampleSize = calculateExactSample(bounds.width(), bounds.height(), true)

    val slice = CropRect.obtain(region)
    slice.offset(-bounds.left, -bounds.top)
    slice.setSampleSize(sampleSize)
    return slice
  }

  override fun decodeSize(): ImageSize {
    // On the main thread the size is computed on a new background thread and handed over through a
    // ResultJob. Any exception, or a missing instance, yields ImageSize.EMPTY.
    if (ThreadUtils.isMainThread()) {
      Log.e("CanvasDrawable", "DecodeSize in mainThread not allowed\n" + StackTraceUtils.currentStackTrace())
      try {
        val mainJob = ThreadUtils.ResultJob()
        mainJob.start()
        thread {
          mainJob.result = drawInstance.value?.size ?: ImageSize.EMPTY
        }
        return mainJob.result as ImageSize
      } catch (e: Exception) {
        e.printStackTrace()
      }

      return ImageSize.EMPTY
    } else {
      return drawInstance.value?.size ?: ImageSize.EMPTY
    }
  }

  public override fun getBitmap(boundsWidth: Int, boundsHeight: Int, fitIntoBounds: Boolean, state: DrawableState?): Bitmap {
    // fitIntoBounds and state are ignored; only the bounds determine the sample size.
    return drawAsBitmap(null, calculateExactSample(boundsWidth, boundsHeight, true))
  }

  override fun getDrawable(): Drawable {
    Log.w("IMGLY", "getDrawable is not implemented for CanvasDecoder.")
    return BitmapDrawable(AppContext.getContext().resources, BitmapConstants.FALLBACK_BITMAP)
  }

  open fun invalidate() {
    drawInstance.release()
    invalidateSize()
  }

  override fun getBitmap(bounds: RectF, region: RectF): Bitmap {
    val slice = calculateImageSlice(bounds, region)
    val bitmap = drawAsBitmap(slice, calculateExactSample(bounds.width(), bounds.height(), true))
    // The slice came from CropRect.obtain inside calculateImageSlice and is recycled once drawing
    // has finished with it.
    slice.recycle()
    return bitmap
  }

  override fun getBitmap(slice: CropRect, sampleSize: Int): Bitmap {
    return drawAsBitmap(slice, sampleSize.toFloat())
  }

  companion object {
    /**
     * Read once, when the companion object is first initialised.
     */
    private val density = AppContext.getContext().resources.displayMetrics.density
    /**
     * Cache size limit, scaled by the squared display density.
     */
    private val maxCacheSize = ceil((16384 * density).toDouble() * density).toInt()
  }

}
