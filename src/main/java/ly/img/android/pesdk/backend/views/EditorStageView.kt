package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.util.AttributeSet
import ly.img.android.pesdk.backend.layer.ColorPipetteLayer
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.utils.MotionEvent2

/**
 * The editor's stage: shows the image through the layer chain, hands touches to the layers with
 * the canvas gestures of the selected one; while the colour pipette is on, draws it over the image,
 * hands it the touches and answers it with the area of its captured preview under it.
 */
class EditorStageView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LayerCanvasView(context, attrs, defStyleAttr) {

  /**
   * The colour pipette a colour tool put on the stage, null when it stopped. While on, it is drawn
   * over the image and takes every touch (a drag moves its picking point).
   */
  var pipetteLayer: ColorPipetteLayer? = null
    set(value) {
      field?.onDetached()
      field = value?.apply { onAttached(); onActivated() }
      invalidate()
    }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    pipetteLayer?.onDrawUI(canvas)
  }

  override fun handleTouch(motionEvent2: MotionEvent2) = pipetteLayer?.run { onMotionEvent(motionEvent2); true } ?: super.handleTouch(motionEvent2)

  /** The stage is the area the editor shows the image in. */
  override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    super.onSizeChanged(w, h, oldW, oldH)
    showState.setStageSize(0, 0, w, h)
  }

  /** An export renders its frames on the stage's GL thread (made here if no surface made it yet). */
  override fun enableBackgroundRender() {
    super.enableBackgroundRender()
    setEglEnabled(true)
    requestRender()
  }

  /** Layers added since the stage was attached are attached to it and get its size. */
  override fun onLayersChanged() {
    applyStageSizeToLayers()
    super.onLayersChanged()
  }

  /**
   * A selected layer sets its canvas gestures (a brush paints with one finger; null leaves them),
   * no selection brings back the default ones.
   */
  fun applyCanvasMode(layerListSettings: LayerListSettings) {
    val selected = layerListSettings.selectedLayer
    (if (selected == null) EditorShowState.DEFAULT_CANVAS_MODE else selected.canvasMode)?.let { showState.setCanvasMode(it) }
  }

  /**
   * Captures the stage on the GL thread and gives [pipette] the area under it (shown five times
   * larger in its loupe) and the colour at its centre.
   */
  fun updatePipettePreview(pipette: ColorPipetteState) = queueEvent {
    val stageBitmap = captureBitmap()
    // Frame buffer rows run bottom-up: view row y is bitmap row height - 1 - y, so the area is flipped back.
    val x = pipette.getPositionX().toInt().coerceIn(0, stageBitmap.width - 1)
    val y = (stageBitmap.height - 1 - pipette.getPositionY().toInt()).coerceIn(0, stageBitmap.height - 1)
    val radius = (ColorPipetteLayer.INNER_RADIUS * uiDensity / 5).toInt()
    val area = Rect(x - radius, y - radius, x + radius + 1, y + radius + 1).apply { intersect(0, 0, stageBitmap.width, stageBitmap.height) }
    val flip = Matrix().apply { setScale(1f, -1f) }
    pipette.setPreview(Bitmap.createBitmap(stageBitmap, area.left, area.top, area.width(), area.height(), flip, false), stageBitmap.getPixel(x, y))
  }
}
