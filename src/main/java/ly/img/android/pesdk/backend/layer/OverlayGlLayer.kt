/*
 * Blends the selected overlay image over the layer's input texture, clipped to the crop area.
 * drawContent gets the crop rect and scales the overlay's own size to cover it with sampledRect.
 * It loads the overlay bitmap into a texture, then draws through GlProgramLayerDraw with the
 * settings' intensity and blend mode. In preview the bitmap loads once and stays cached in
 * bitmapLoaded until glSetup or invalidateBitmap clears it; in export it reloads on every request.
 * The temporary rects come from an object pool that is recycled at the end of each draw.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import geometry.CropRect
import common.ObjectPool3
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.layer.base.LayerPropertyHolder
import ly.img.android.pesdk.backend.model.config.OverlayConfig
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.MotionEvent2
import programs.GlProgramLayerDraw
import request.RenderRequest

/**
 * A [GlLayer] that applies an overlay shader to the current displayed content
 */
open class OverlayGlLayer(
    stateHandler: StateHandler,
    private val overlaySettings: OverlaySettings
) : GlLayer(stateHandler) {

    /**
     * True while overlayTexture holds a bitmap that preview drawing may reuse.
     */
    private var bitmapLoaded = false
    private val scissor by LayerPropertyHolder.LayerProperty { GlClearScissor() }
    private val layerRect by LayerPropertyHolder.LayerProperty { GlLayerRect() }
    private val overlayTexture by LayerPropertyHolder.LayerProperty { GlImageTexture.LINEAR() }
    private val programLayerDraw by LayerPropertyHolder.LayerProperty { GlProgramLayerDraw() }
    private val transformSettings: TransformSettings by lazy { stateHandler.obtainSettings() }

    init {
        // The layer draws no UI, so onDrawUI is left empty.
        setWillDrawUi(false)
    }

    override fun doRespondOnClick(event: MotionEvent2): Boolean {
        return false
    }

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    override fun setImageRect(rect: Rect) {}

    override fun onDrawUI(canvas: Canvas) {
    }

    override fun onMotionEvent(event: MotionEvent2) {}

    /**
     * In preview the bitmap is requested at the request's full width and height; in export it is
     * cut to rect and the request region. A null result is replaced by the fallback bitmap, so the
     * texture always gets a bitmap.
     */
    private fun updateOverlayTexture(requested: RenderRequest, rect: CropRect) {
        val overlayConfig: OverlayConfig = overlaySettings.overlayAsset
        if (overlayConfig != OverlayConfig.NONE) {
            val overlaySource = overlayConfig.overlaySource
            val bitmap: Bitmap = if (requested.isPreviewMode) {
                overlaySource.getBitmap(
                    requested.width,
                    requested.height,
                    false
                ) ?: BitmapConstants.FALLBACK_BITMAP
            } else {
                overlaySource.getBitmap(rect, requested.region) ?: BitmapConstants.FALLBACK_BITMAP
            }
            overlayTexture.setBitmap(bitmap)
            bitmapLoaded = true
            render()
        }
    }

    /**
     * Clears the cache so the next preview draw reloads the overlay bitmap.
     */
    protected fun invalidateBitmap() {
        bitmapLoaded = false
        render()
    }

    /**
     * True exactly when an overlay other than NONE is selected.
     */
    override fun hasContent(): Boolean {
        return OverlayConfig.NONE != overlaySettings.overlayAsset
    }

    protected fun renderOverlay() {
        render()
    }

    override fun glSetup(): Boolean {
        super.glSetup()
        // Setup gives a fresh texture, so the bitmap must be loaded again.
        bitmapLoaded = false
        return true
    }

    override fun drawContent(requested: RenderRequest, texture: GlTexture?) {
        // Both cropRect and overlayRect are added to this pool and handed back at recycle below,
        // which runs even when no overlay is set.
        val pool = ObjectPool3.obtain()
        val overlayConfig: OverlayConfig = overlaySettings.overlayAsset
        if (OverlayConfig.NONE != overlayConfig) {
            val cropRect = transformSettings.obtainCropRect(requested.transformation)
            pool.trackedObjects().add(cropRect)
            pool.attach(cropRect)
            val overlaySource = overlayConfig.overlaySource
            val size = overlaySource.size
            var overlayRect = sampledRect(
                cropRect,
                size.width, size.height
            )
            pool.trackedObjects().add(overlayRect)
            pool.attach(overlayRect)
            val tmpRequestRect = requested.region
            // Preview reuses the cached bitmap; export reloads it for each request and then draws
            // over the whole region, because that bitmap is already cut to the region.
            if (requested.isPreviewMode) {
                if (!bitmapLoaded) {
                    updateOverlayTexture(requested, overlayRect)
                }
            } else {
                updateOverlayTexture(requested, overlayRect)
                overlayRect = tmpRequestRect
            }
            // The scissor keeps the blend inside the crop area, relative to the request region.
            scissor.setClipRect(cropRect, tmpRequestRect)
            scissor.enable()
            layerRect.setShape(overlayRect, contextRect = tmpRequestRect)
            layerRect.setTextureShape(overlayRect, contextRect = tmpRequestRect)
            val program = programLayerDraw
            layerRect.enable(program)
            program.let {
                it.setOverlayImage(overlayTexture)
                it.setIntensity(overlaySettings.intensity)
                it.setBlendMode(overlaySettings.blendMode)
                it.setImage(texture)
            }
            layerRect.draw()
            layerRect.disable()
            scissor.disable()
            scissor.disable()
        }
        pool.recycle()
    }

    companion object {

        /**
         * Scales the image so it covers contextRect while keeping its aspect ratio, anchored at
         * contextRect's top-left corner. For example, a 1000x500 context (aspect 2) and a 400x400
         * image (aspect 1 < 2) give sample = 400/1000 = 0.4 and a 1000x1000 rect. An 800x200 image
         * (aspect 4) gives sample = 200/500 = 0.4 and a 2000x500 rect.
         */
        fun sampledRect(contextRect: CropRect, imageWidth: Int, imageHeight: Int): CropRect {
            val res = CropRect.obtain()
            val sample: Float
            sample = if (imageWidth / imageHeight.toFloat() < contextRect.aspectRatio) {
                imageWidth.toFloat() / contextRect.width()
            } else {
                imageHeight.toFloat() / contextRect.height()
            }
            res.setTop(contextRect.top)
            res.setLeft(contextRect.left)
            res.setRight(contextRect.left + imageWidth / sample)
            res.setBottom(contextRect.top + imageHeight / sample)
            return res
        }
    }
}
