package ly.img.android.pesdk.backend.decoder.vector

import android.content.Context
import android.graphics.Canvas

import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner

/**
 * Drawing logic for a [CanvasDecoder].
 *
 * Implement this class and pass the implementation class to the [CanvasDecoder].
 *
 */
abstract class CanvasDecoderDrawable
/**
 * If you are overwriting this item.
 * Create a constructor with a single context parameter.
 *
 * @param context the context used to find the [StateHandler]
 */
@JvmOverloads
constructor(val context: Context? = null) : StateHandlerOwner {

  // Stays uninitialized if the context is null or the lookup fails; reading assets then throws.
  final override lateinit var stateHandler: StateHandler

  // Lazy, so settings are first fetched on use rather than during construction.
  private val assetsLazy = lazy { stateHandler.obtainSettings(AssetConfig::class.java) }

  protected val assets: AssetConfig
    get() = assetsLazy.value

  /**
   * @return returns the size obtained by the [calculateSize]
   */
  val size: ImageSize by lazy { calculateSize() }

  // Called once per instance through size; later changes need a new instance.
  abstract fun calculateSize() : ImageSize

  init {
    if (context != null) {
      try {
        // Lookup failures are printed and swallowed, so construction still succeeds.
        stateHandler = StateHandler.findInViewContext(context)
      }
      catch(e: Exception) {e.printStackTrace()}
    }
  }

  /**
   * In this method should draw the canvas resized to the size given in [calculateSize]
   *
   * @param canvas normal canvas where we can draw.
   */
  abstract fun draw(canvas: Canvas)
}
