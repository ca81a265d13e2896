package ly.img.android.pesdk.ui.panels

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import filter.ColorFilterAsset
import filter.FilterAsset
import filter.LutFilterAsset
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.ui.widgets.ImageSourceView
import ly.img.android.pesdk.utils.ThreadUtils
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows the photo being edited, small, with a filter at full strength: the lookup table or the
 * duotone gradient worked out on a worker thread as the filter operation does it on the GPU.
 */
open class FilterPreviewView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageSourceView(context, attrs, defStyleAttr) {

  private var filter: FilterAsset? = null

  fun setFilter(filter: FilterAsset) {
    this.filter = filter
  }

  /** Shows the photo with the filter last set, once it is worked out; nothing without a photo. */
  fun updatePreview() {
    val filter = filter ?: return
    val uri = stateHandler?.get(LoadSettings::class)?.sourceUri ?: return
    val size = (PREVIEW_SIZE_DP * resources.displayMetrics.density).roundToInt()
    ThreadUtils.runInBackground(Runnable {
      val photo = ImageSource.create(uri).getBitmap(size, size, true) ?: return@Runnable
      val preview = applyFilter(photo, filter)
      post { if (this.filter === filter) setImageBitmap(preview) }
    })
  }

  companion object {
    private const val PREVIEW_SIZE_DP = 64

    /** [photo] with [filter] applied; a filter that changes nothing gives the photo itself. */
    @JvmStatic
    fun applyFilter(photo: Bitmap, filter: FilterAsset): Bitmap {
      val map: (Int) -> Int = when (filter) {
        is LutFilterAsset -> {
          val lut = filter.lutSource.bitmap ?: return photo
          lutMapping(lut, max(filter.horizontalTileCount, 1), max(filter.verticalTileCount, 1))
        }
        is ColorFilterAsset -> duotoneMapping(filter.darkColor, filter.lightColor)
        else -> return photo
      }
      val pixels = IntArray(photo.width * photo.height)
      photo.getPixels(pixels, 0, photo.width, 0, 0, photo.width, photo.height)
      for (i in pixels.indices) {
        val alpha = Color.alpha(pixels[i])
        pixels[i] = (map(pixels[i]) and 0xFFFFFF) or (alpha shl 24)
      }
      return Bitmap.createBitmap(pixels, photo.width, photo.height, Bitmap.Config.ARGB_8888)
    }

    /** Blue picks the tiles (blended between the two nearest), red and green the texel in a tile. */
    private fun lutMapping(lut: Bitmap, columns: Int, rows: Int): (Int) -> Int {
      val tileWidth = lut.width / columns
      val tileHeight = lut.height / rows
      val last = columns * rows - 1
      fun lookup(tile: Int, red: Float, green: Float): Int = lut.getPixel(
        (tile % columns) * tileWidth + (red * (tileWidth - 1)).roundToInt(),
        (tile / columns) * tileHeight + (green * (tileHeight - 1)).roundToInt()
      )
      return { color ->
        val red = Color.red(color) / 255f
        val green = Color.green(color) / 255f
        val blue = Color.blue(color) / 255f * last
        val tile = floor(blue).toInt()
        mix(lookup(tile, red, green), lookup(min(tile + 1, last), red, green), blue - tile)
      }
    }

    /** The luminance picks the colour between [dark] (black) and [light] (white). */
    private fun duotoneMapping(dark: Int, light: Int): (Int) -> Int = { color ->
      val luminance = (0.2126f * Color.red(color) + 0.7152f * Color.green(color) + 0.0722f * Color.blue(color)) / 255f
      mix(dark, light, luminance)
    }

    private fun mix(from: Int, to: Int, share: Float): Int = Color.rgb(
      (Color.red(from) + (Color.red(to) - Color.red(from)) * share).roundToInt(),
      (Color.green(from) + (Color.green(to) - Color.green(from)) * share).roundToInt(),
      (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * share).roundToInt()
    )
  }
}
