/*
 * Draws a 512x512 generated bitmap, centered inside the current crop rectangle and clipped to it,
 * as a preview layer. glSetup creates the texture, shape and program and fills the bitmap once.
 * Each onDrawLayer computes the centered rect, converts its corners into both texture and stage
 * coordinates, and draws them as a four-vertex triangle strip under a scissor. Touch and click
 * input are ignored.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import geometry.CropRect
import programs.GlProgramShapeDraw
import ly.img.android.AppContext
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.LayerShape
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.BaseLayer
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MotionEvent2
import request.RenderRequest

class TransformPreviewLayer(stateHandler: StateHandler) : BaseLayer(stateHandler) {

    override fun isRelativeToCrop(): Boolean {
        return false
    }

    /**
     * Corner order (0,0), (0,1), (1,0), (1,1) matches the triangle-strip vertex order used for the
     * other corner arrays.
     */
    private val unitCorners = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
    /**
     * Reused on every draw: after mapping, screenCorners holds texture-space and
     * transformedCorners holds stage-space coordinates.
     */
    private val transformedCorners = FloatArray(8)
    private val screenCorners = FloatArray(8)
    private val transformSettings =
            stateHandler.getStateModel(TransformSettings::class.java)
    private val imageRect = Rect()
    private val imageRectF = RectF()

    private lateinit var layerShape: LayerShape
    private lateinit var scissor: GlScissor
    private lateinit var texture: GlImageTexture
    private lateinit var programLayerDraw: GlProgramShapeDraw

    init {
        setWillDrawUi(false)
    }

    /**
     * Must run after the texture is created in glSetup, since the bitmap is uploaded into it.
     */
    private fun fillTexture() {
        val textureRect = CropRect.obtain(0, 0, 512, 512)
        val bitmap = AppContext.fillBitmap(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888),
                textureRect, 0f, 0f)
        textureRect.recycle()

        texture.setBitmap(bitmap)
    }

    /**
     * Builds a rect with 512x512 proportions sized against the context rect and moves its center
     * to the context's center.
     */
    fun getCenteredRect(contextRect: RectF): CropRect {
        return CropRect.generateCenteredRect(CropRect.obtain(), 512.0, 512.0, contextRect.width(), contextRect.height(), false)
                .setCenter(contextRect.centerX(), contextRect.centerY())
    }

    override fun glSetup(): Boolean {
        scissor = GlScissor()
        layerShape = LayerShape(StageShape.DEFAULT_VERTICES, false)

        texture = GlImageTexture()
        texture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        fillTexture()
        programLayerDraw = GlProgramShapeDraw()
        return true
    }

    override fun onDrawLayer(requested: RenderRequest) {
        val scissorRect = transformSettings.obtainCropRect(requested.transformation)
        val worldRect = requested.region
        scissor.set(scissorRect, worldRect).enable()

        // The corners are copied out before both rects are recycled.
        val toWorldRect = getCenteredRect(scissorRect)
        toWorldRect.fillCornerPoints(screenCorners)
        toWorldRect.recycle()
        scissorRect.recycle()

        // Both mapping calls rewrite their arrays in place, so the screen corners are duplicated
        // first to get two coordinate spaces from one source.
        System.arraycopy(screenCorners, 0, transformedCorners, 0, 8)
        StageShape.mapToTexture(screenCorners, requested.region)
        StageShape.mapToStage(transformedCorners, requested.region)
        layerShape.updatePoints(transformedCorners, unitCorners, screenCorners)
        layerShape.enable(programLayerDraw)
        programLayerDraw.setTexture(texture)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        layerShape.disable()
        scissor.disable()
    }

    override fun render() {
        super.render()
    }

    override fun doRespondOnClick(event: MotionEvent2): Boolean {
        return false
    }

    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        imageRectF.set(rect)
    }

    /**
     * Touches are ignored, and doRespondOnClick also declines clicks.
     */
    override fun onMotionEvent(event: MotionEvent2) {
    }

}
