/*
 * Renders the editor preview through a RoxOperator on a GL surface, draws each layer's UI over it,
 * and turns touches into layer selection, layer gestures or canvas pan and zoom. Attaching to the
 * state handler registers the view as the preview, copies the show state's transform into
 * uiSafeTransformation, and attaches and sizes the layers. Detaching reverses this and releases
 * the operator. Touches are mapped with uiSafeTransformation, while each GL frame first copies it
 * into glSafeTransformation, which frame capture then uses. Every walk over the layer list holds
 * the LayerListSettings lock and releases it in a finally block.
 */
package ly.img.android.pesdk.backend.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.opengl.GLES20
import android.util.AttributeSet
import android.view.MotionEvent
import geometry.CropRect
import geometry.Matrix2
import co.RectRecycler
import geometry.RectUtils
import ly.img.android.ClassLoaders
import ly.img.android.ViewIds
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.layer.base.UiLayer
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.CanvasSettings
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxOperation
import ly.img.android.pesdk.backend.operator.rox.RoxOperator
import ly.img.android.pesdk.backend.views.abstracts.UiSurfaceView
import ly.img.android.pesdk.utils.ClassLoaderUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.MotionEvent2

abstract class LayerCanvasView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : UiSurfaceView(context, attrs, defStyleAttr), RoxOperator.RenderCallback {
  /**
   * Shared by every instance of the view; the volatile flags and cachedBitmap are read and written
   * inside drawFrame and captureBitmap, which run within drawGlFrame next to the GL calls.
   */
  companion object {
    @Volatile
    private var captureEnabled = false

    @Volatile
    private var regionCaptureEnabled = false

    @Volatile
    private var cachedBitmap: Bitmap? = null

    /**
     * Upper bound for currentScale during a pinch; the lower bound is 1, which is the fitted view.
     */
    private var maxZoom = 30f
  }

  /**
   * Set by enableBackgroundRender and cleared by drawFrame once no export is running.
   */
  private var allowBackgroundRender = false
  /**
   * Pan offset in screen pixels, subtracted from the stage centre when the transformation is
   * applied.
   */
  private var translationX = 0f
  private var translationY = 0f
  /**
   * Values captured at gesture start; each later event applies the whole gesture's difference to
   * these, not to the previous event's result.
   */
  private var startScale = 0f
  private var startTranslationX = 0f
  private var startTranslationY = 0f
  private var oneFingerActive = false
  private var twoFingerActive = false
  /**
   * True once a layer has received events in the current gesture, so switching to a tap or canvas
   * gesture must send a cancel notification.
   */
  private var layerTouchActive = false

  /**
   * Layer moved without being selected while isMoveSpritesWithoutSelection is on; kept for the
   * rest of the gesture and cleared at its end.
   */
  var currentTempMovableLayer: AbsLayerSettings? = null
  private var backgroundColor = floatArrayOf(0f, 0f, 0f, 1f)
  /**
   * Float.MIN_VALUE marks the ratio as unset; only the first onSizeChanged replaces it.
   */
  private var aspectRatio = Float.MIN_VALUE
  private var currentScale = 1f

  private val scaleCenter = FloatArray(2)
  private val scaleOffset = FloatArray(2)

  private val canvasSettings: CanvasSettings by lazy { stateHandler.obtainSettings(CanvasSettings::class.java) }
  private val editorSaveState: EditorSaveState by lazy { stateHandler.obtainSettings(EditorSaveState::class.java) }
  private val layerListSettings: LayerListSettings by lazy { stateHandler.obtainSettings(LayerListSettings::class.java) }
  private val transformSettings: TransformSettings by lazy { stateHandler.obtainSettings(TransformSettings::class.java) }

  protected var roxOperator: RoxOperator? = null

  private val captureFrameBuffer: GlFrameBufferTexture by lazy { GlFrameBufferTexture() }

  protected var uiSafeTransformation: Matrix2 = Matrix2.permanent()
  protected var glSafeTransformation: Matrix2 = Matrix2.permanent()

  /**
   * View bounds from (0, 0) to the current width and height, set in onSizeChanged.
   */
  protected var stage: Rect = Rect()

  init {
    id = ViewIds.LAYER_CANVAS
  }

  /**
   * Checks the last entry in the list first, so layers later in the list win when several respond
   * to the point; returns null when no selectable layer responds.
   */
  fun findLayerSettingsAt(event: MotionEvent2): AbsLayerSettings? {
    layerListSettings.lock()
    try {
      val list = layerListSettings.layerSettingsList
      var index = list.size - 1
      while (index >= 0) {
        val settings = list[index]
        if (settings.layer.isSelectable && settings.layer.doRespondOnClick(event)) {
          return settings
        }
        index--
      }
    } finally {
      layerListSettings.unlock()
    }
    return null
  }

  open fun requestRender() {
    requestRenderIfNeeded(false)
  }

  /**
   * Does nothing before a state handler is attached; only layers whose onAttached returns true
   * receive the stage size.
   */
  protected fun applyStageSizeToLayers() {
    if (isAttachedToStateHandler) {
      layerListSettings.lock()
      try {
        for (settings in layerListSettings.layerSettingsList) {
          val layer = settings.layer
          if (layer.onAttached()) {
            layer.onSizeChanged(stage.width(), stage.height())
          }
        }
      } finally {
        layerListSettings.unlock()
      }
    }
  }

  open fun drawFrame() {
    glSafeTransformation.set(uiSafeTransformation)

    // Background rendering only stays enabled while an export is running.
    if (allowBackgroundRender && !editorSaveState.isExporting()) {
      allowBackgroundRender = false
    }

    // During an export the frame is rendered without the preview flag, and neither the
    // preview-rendered notification nor the capture runs.
    if (allowBackgroundRender) {
      roxOperator?.render(false)
    } else {
      roxOperator?.render(true)
      showState.onPreviewRendered()
      // The capture renders the frame a second time into its own framebuffer.
      if (captureEnabled) {
        cachedBitmap = captureBitmap()
      }
    }
  }

  protected fun requestOverlayUpdate() {
    updateOverlay()
  }

  fun invalidateView() {
    invalidate()
  }

  protected fun refreshUi() {
    refreshOverlay()
  }

  protected fun applyBackgroundColor(layerListSettings: LayerListSettings) {
    backgroundColor = layerListSettings.backgroundColor
    requestRender()
  }

  fun applyVideoFrameRate(loadState: LoadState) {
    // Returns without changes when there is no video source or no frame rate.
    val frameRate = loadState.videoSource?.fetchFormatInfo()?.frameRate ?: return
    this.frameRate = frameRate.toFloat()
  }

  /**
   * Modes 1 and 2 claim one-finger and two-finger gestures, mode 4 handles taps and mode 8 double
   * taps. Always returns true, so the view consumes every event.
   */
  open fun handleTouch(motionEvent2: MotionEvent2): Boolean {
    val icon = !canvasSettings.isMoveSpritesWithoutSelection && showState.hasCanvasMode(1) && motionEvent2.pointerCount == 1
    val canvasMode = currentTempMovableLayer == null && showState.hasCanvasMode(2) && motionEvent2.pointerCount == 2
    val tapMode = showState.hasCanvasMode(4) && motionEvent2.isTapEvent
    val duelTap = showState.hasCanvasMode(8) && motionEvent2.isDoubleTapEvent

    // Once a gesture has claimed a finger mode and the event no longer qualifies for either, for
    // example a pinch after one finger lifts, events are ignored until the gesture ends.
    if ((twoFingerActive || oneFingerActive) && !canvasMode && !icon) {
      if (motionEvent2.isGestureEnd) {
        if (layerTouchActive) {
          layerTouchActive = false
          showState.notifyLayerEventCanceled()
        }
        showState.notifyLayerTouchEnd()
        oneFingerActive = false
        twoFingerActive = false
      }
    } else {
      oneFingerActive = icon
      twoFingerActive = canvasMode
      // Order decides priority: double tap, then tap selection, then layer gestures, and otherwise
      // canvas pan and zoom, which is reached only when icon or canvasMode is true.
      when {
        duelTap -> showState.notifyLayerDoubleTapped()
        tapMode -> {
          var selectionIndex: AbsLayerSettings? = null
          if (layerTouchActive) {
            layerTouchActive = false
            showState.notifyLayerEventCanceled()
          }
          layerListSettings.lock()
          try {
            val list = layerListSettings.layerSettingsList
            // Same last-to-first search as findLayerSettingsAt; a tap on empty space yields null
            // and clears the selection.
            var layerIndex = list.size - 1
            while (layerIndex >= 0) {
              val settings = list[layerIndex]
              if (settings.layer.isSelectable && settings.layer.doRespondOnClick(motionEvent2)) {
                selectionIndex = settings
                break
              }
              layerIndex--
            }
          } finally {
            layerListSettings.unlock()
          }
          layerListSettings.selectedLayer = selectionIndex
        }
        !icon && !canvasMode -> {
          if (motionEvent2.isGestureStart) {
            showState.notifyLayerTouchStart()
          }
          val activeLayer = layerListSettings.selectedLayer?.layer
          if (activeLayer != null) {
            layerTouchActive = true
            activeLayer.onMotionEvent(motionEvent2)
          } else if (canvasSettings.isMoveSpritesWithoutSelection && (motionEvent2.isGestureStart || currentTempMovableLayer != null)) {
            val tempLayer = currentTempMovableLayer ?: findLayerSettingsAt(motionEvent2)
            if (tempLayer != null) {
              currentTempMovableLayer = tempLayer
              tempLayer.isActive = true
              layerTouchActive = true
              tempLayer.layer.onMotionEvent(motionEvent2)
              tempLayer.isActive = false
            }
          }
          if (motionEvent2.isGestureEnd) {
            // A history entry is committed only when an unselected layer was moved.
            if (currentTempMovableLayer != null) {
              stateHandler.obtainSettings(HistoryState::class.java).commitChange(0, LayerListSettings::class.java)
            }
            currentTempMovableLayer = null
            showState.notifyLayerTouchEnd()
          }
        }
        else -> {
          if (layerTouchActive) {
            layerTouchActive = false
            showState.notifyLayerEventCanceled()
          }
          // A pinch or pan starts from the current values, so repeated gestures continue from
          // where the last one left off.
          if (motionEvent2.isGestureStart) {
            startTranslationX = translationX
            startTranslationY = translationY
            startScale = currentScale
          } else {
            val components = motionEvent2.obtainTransformDifference()
            val screenDiff = motionEvent2.screenEvent.obtainTransformDifference()
            val stageRect = showState.getStageRectInto(RectUtils.obtain())
            val croppedStageRect = transformSettings.obtainCropRect()
            // Fits the crop into the stage. Example: stage 1000x800 and crop 2000x1000 give
            // min(0.5, 0.8) = 0.5; with currentScale 2 the scale is 1.0, so maxTransX = (2000 -
            // 1000) / 2 = 500 and maxTransY = (1000 - 800) / 2 = 100.
            val scaleFitAspect = Math.min(stageRect.width() / croppedStageRect.width(), stageRect.height() / croppedStageRect.height())
            currentScale = MathUtils.clamp(startScale * screenDiff.scale, 1f, maxZoom)
            val scale = Math.max(0.001f, scaleFitAspect) * currentScale
            // Limits panning so the zoomed crop keeps covering the stage; when the crop is smaller
            // than the stage the limit is 0 and it stays centred.
            val maxTransX = ((croppedStageRect.width() * scale - stageRect.width()) / 2f).coerceAtLeast(0f)
            val maxTransY = ((croppedStageRect.height() * scale - stageRect.height()) / 2f).coerceAtLeast(0f)
            // The difference is subtracted here and translation is subtracted again from the stage
            // centre below, so content follows the finger.
            translationX = MathUtils.clamp(startTranslationX - screenDiff.xDiff, -maxTransX, maxTransX)
            translationY = MathUtils.clamp(startTranslationY - screenDiff.yDiff, -maxTransY, maxTransY)
            scaleCenter[0] = croppedStageRect.centerX()
            scaleCenter[1] = croppedStageRect.centerY()
            scaleOffset[0] = stageRect.centerX() - translationX
            scaleOffset[1] = stageRect.centerY() - translationY
            showState.applyTransformation(scale, scaleCenter, scaleOffset)
            // Pooled objects are returned here; they are only released on this non-start path.
            components.recycle()
            croppedStageRect.recycle()
            RectRecycler.release(stageRect)
          }
        }
      }
    }

    // Resets every gesture flag at gesture end, whichever branch handled the event.
    if (motionEvent2.isGestureEnd) {
      layerTouchActive = false
      oneFingerActive = false
      twoFingerActive = false
    }
    return true
  }

  open fun onShowStateChanged(showState: EditorShowState) {
    // The obtained matrix is copied and then recycled.
    val transformMatrix = showState.concatenatedTransformation
    uiSafeTransformation.set(transformMatrix)
    transformMatrix.recycle()
    requestRender()
  }

  open fun onLayersChanged() {
    requestRender()
  }

  /**
   * Renders into an offscreen framebuffer sized to the view; a failing render is printed, and the
   * buffer is still unbound before reading.
   */
  open fun captureBitmap(): Bitmap {
    val frameBuffer = captureFrameBuffer.apply {
      setFilter(GLES20.GL_LINEAR)
      setSize(this@LayerCanvasView.width, this@LayerCanvasView.height)
    }

    try {
      frameBuffer.bind(true, 0)
      roxOperator?.render(true)
    } catch (w: Exception) {
      w.printStackTrace()
    } finally {
      frameBuffer.unbind()
    }

    val multiRect = CropRect.obtain()
    // The crop rect is mapped with the transform of the last GL frame, giving view pixels.
    val captureRect = showState.transformCropRect(glSafeTransformation, multiRect).toRect()

    val left = captureRect.left
    // Framebuffer rows start at the bottom, so the region is flipped vertically.
    val bottomOffset = stage.height() - captureRect.bottom
    val rectWidth = captureRect.width()
    val rectHeight = captureRect.height()
    multiRect.recycle()
    RectRecycler.release(captureRect)
    // With region capture only the crop area is read; otherwise the whole framebuffer becomes the
    // bitmap.
    return if (regionCaptureEnabled) {
      frameBuffer.readBitmap(left, bottomOffset, rectWidth, rectHeight)
    } else {
      frameBuffer.toBitmap()
    }
  }

  open fun enableBackgroundRender() {
    allowBackgroundRender = true
  }

  /**
   * Refits only when the view is near the fitted scale, so a user's zoom is not reset.
   */
  protected fun fitToStage() {
    if (showState.getScale() < 1.01f) {
      showState.fitSettingsCrop(true)
    }
  }

  /**
   * Any two instances of the same concrete class are equal; hashCode matches this.
   */
  override fun equals(other: Any?): Boolean = other != null && javaClass == other.javaClass

  override fun hashCode(): Int = javaClass.hashCode()

  override fun invalidate() {
    super.invalidate()
  }

  override fun initRoxOperator(): Boolean {
    // Returns false, creating nothing, until the stage has a size and the image rect is wider than
    // one pixel.
    if (stage.width() <= 0 || stage.height() <= 0 || showState.getImageRect().width() <= 1) {
      return false
    }
    roxOperator = RoxOperator(stateHandler, false).apply {
      setOperations(*showState.getRoxOperationClasses())
      // Export operations are every RoxOperation class found recursively through the class loader.
      setExportOperations(*ClassLoaderUtils.recursiveClassArrayLoad(ClassLoaders.classLoader, RoxOperation::class.java))
      setCallback(this@LayerCanvasView)
    }
    return true
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Until the first preview is rendered, the view is filled with the background colour.
    if (!showState.isPreviewReady) {
      canvas.drawColor(stateHandler.getSettings(LayerListSettings::class.java).backgroundColorInt)
    }
    layerListSettings.lock()
    try {
      layerListSettings.layerSettingsList.forEach {
        val layerUi = it.layer as? UiLayer
        if (layerUi?.willDrawUi == true) {
          layerUi.onDrawUI(canvas)
        }
      }
    } finally {
      layerListSettings.unlock()
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    super.onSizeChanged(w, h, oldW, oldH)
    // Keeps the first ratio for the view's lifetime. Unlike applyStageSizeToLayers, every layer is
    // resized here.
    aspectRatio = if (aspectRatio == Float.MIN_VALUE) w.toFloat() / h else aspectRatio
    stage.set(0, 0, w, h)
    layerListSettings.lock()
    try {
      for (settings in layerListSettings.layerSettingsList) {
        val layer = settings.layer
        layer.onSizeChanged(stage.width(), stage.height())
      }
    } finally {
      layerListSettings.unlock()
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // The event gets its own copy of the transform, and the MotionEvent2 is recycled even if
    // handleTouch throws.
    val transformMatrix = Matrix2.obtain(uiSafeTransformation)
    val motionEvent2 = MotionEvent2.obtain(event, transformMatrix)
    transformMatrix.recycle()
    try {
      return handleTouch(motionEvent2)
    } finally {
      motionEvent2.recycle()
    }
  }

  override fun onAttachStateHandler(stateHandler: StateHandler) {
    super.onAttachStateHandler(stateHandler)
    showState.setPreviewView(this)
    // The transform is set before the layers are sized. applyStageSizeToLayers calls onAttached
    // again and sizes only layers for which it returns true.
    val transformMatrix = showState.concatenatedTransformation
    uiSafeTransformation.set(transformMatrix)
    transformMatrix.recycle()
    backgroundColor = stateHandler.getSettings(LayerListSettings::class.java).backgroundColor
    layerListSettings.lock()
    try {
      for (settings in layerListSettings.layerSettingsList) {
        val layer = settings.layer
        layer.onAttached()
      }
    } finally {
      layerListSettings.unlock()
    }
    applyStageSizeToLayers()
    requestRender()
  }

  override fun postInvalidate() {
    super.postInvalidate()
  }

  override fun onDetachStateHandler(stateHandler: StateHandler) {
    super.onDetachStateHandler(stateHandler)
    layerListSettings.lock()
    try {
      for (settings in layerListSettings.layerSettingsList) {
        val layer = settings.layer
        layer.onDetached()
      }
    } finally {
      layerListSettings.unlock()
    }
    // Clearing the operator makes the next initRoxOperator build a new one.
    roxOperator?.onRelease()
    roxOperator = null
    showState.setPreviewView(null)
  }

  override fun drawGlFrame() {
    // Resets GL state before each frame; the clear colour comes from the layer list's background
    // colour.
    GLES20.glDisable(GLES20.GL_BLEND)
    GLES20.glDisable(GLES20.GL_DITHER)
    GLES20.glDisable(GLES20.GL_CULL_FACE)
    GLES20.glDisable(GLES20.GL_SAMPLE_COVERAGE)
    GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL)
    GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST)
    GlScissor.setClearColor(
        backgroundColor[0],
        backgroundColor[1],
        backgroundColor[2],
        backgroundColor[3]
    )
    drawFrame()
  }

  override fun requestRenderIfNeeded(immediately: Boolean) {
    // Render requests are dropped while detached, unless an export is running.
    if (isAttachedToStateHandler || editorSaveState.isExporting()) {
      super.requestRenderIfNeeded(immediately)
    }
  }

  /**
   * Both must hold, so a flag left set after an export ends does not keep background rendering on.
   */
  override fun getAllowBackgroundRender(): Boolean = allowBackgroundRender && editorSaveState.isExporting()

  override fun onRendered() {
    // Every completed render requests the next one.
    requestRender()
  }
}
