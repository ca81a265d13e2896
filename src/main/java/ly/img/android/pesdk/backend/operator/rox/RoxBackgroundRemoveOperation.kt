/*
 * Removes the background of the image by multiplying each requested region with a person mask
 * found once for the whole image. On first need, findMask renders the image at most MASK_SIZE
 * pixels a side and hands it to BackgroundRemover, whose callback stores a copy of the mask in
 * pendingMask. The next render uploads that bitmap into maskTexture on the GL side and sets
 * hasMask. Until then the input comes back unchanged and the render is flagged incomplete so it
 * runs again. onRelease clears hasMask, so the mask is searched for anew afterwards.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.opengl.GLES20
import geometry.CropRect
import ly.img.android.opengl.canvas.LayerShape
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.ai.BackgroundRemover
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import programs.GlProgram
import request.RenderRequest
import request.Request
import kotlin.math.max

/**
 * Makes the background transparent when [BackgroundRemovalSettings] asks for it. The person mask
 * is found once for the whole image (at most [MASK_SIZE] pixels a side) and laid over every
 * requested region.
 */
class RoxBackgroundRemoveOperation : RoxGlOperation() {
    private val settings: BackgroundRemovalSettings by lazy { stateHandler.obtainSettings(BackgroundRemovalSettings::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.obtainSettings(EditorShowState::class.java) }

    private val remover by lazy {
        BackgroundRemover(refineEnabled = false).also {
            // copy() makes a new ARGB_8888 bitmap, which stays in pendingMask until a render
            // uploads it.
            it.maskCallback = { mask, _ -> pendingMask = mask.copy(Bitmap.Config.ARGB_8888, false) }
        }
    }
    /**
     * Written by the mask callback and read and cleared in doOperation; volatile makes the
     * callback's write visible to the rendering thread.
     */
    @Volatile
    private var pendingMask: Bitmap? = null
    /**
     * Once true, no further segmentation is started until onRelease resets it.
     */
    private var hasMask = false

    private val maskTexture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }
    private val segmentTexture: GlFrameBufferTexture by SetupInit { GlFrameBufferTexture() }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) }
    }
    private val shape: LayerShape by SetupInit { StageShape(false) }
    private val program: MaskProgram by SetupInit { MaskProgram() }
    /**
     * Four corner points of the requested region as x,y pairs, turned into fractions of the whole
     * image before drawing.
     */
    private val maskCoordinates = FloatArray(8)

    override val estimatedMemoryConsumptionFactor: Float = 1.5f

    override fun doOperation(requested: RenderRequest): GlTexture {
        val sourceRequest = Request.POOL.obtain(requested)
        val input = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()
        // A disabled setting returns the input but keeps any mask already found, so enabling it
        // again needs no new segmentation.
        if (!settings.isEnabled) return input

        val image = showState.getImageRect()
        // Until a mask arrives, each render starts the segmentation again; the callback may fill
        // pendingMask in time for the check below or only for a later render.
        if (!hasMask) findMask(image.width(), image.height())
        pendingMask?.let {
            maskTexture.setBitmap(it)
            pendingMask = null
            hasMask = true
        }
        if (!hasMask) {
            // Marks the result as not final and the operation dirty, so it is rendered again and
            // picks up the mask once it exists.
            flagAsIncomplete()
            return input
        }

        val region = requested.region
        val w = image.width().toFloat()
        val h = image.height().toFloat()
        region.fillCornerPoints(maskCoordinates)
        // Example: a region corner at (960, 540) in a 1920x1080 image becomes (0.5, 0.5), its
        // place on the mask.
        for (i in maskCoordinates.indices step 2) {
            maskCoordinates[i] /= w
            maskCoordinates[i + 1] /= h
        }
        shape.updatePoints(StageShape.DEFAULT_VERTICES, LayerShape.UNIT_COORDINATES, maskCoordinates)
        frameBufferTexture.setSource(input)
        try {
            frameBufferTexture.bind(true, 0)
            shape.enable(program)
            // The shader multiplies all four channels by the mask's alpha, so where the mask is 0
            // the pixel becomes fully transparent.
            program.set(input, maskTexture)
            shape.draw()
            shape.disable()
        } finally {
            frameBufferTexture.unbind()
        }
        return frameBufferTexture
    }

    /**
     * Renders the whole image small and hands it to the segmentation, which answers through the
     * mask callback.
     */
    private fun findMask(width: Int, height: Int) {
        // With a side of 1 pixel or less nothing is started; hasMask stays false and every render
        // returns the input incomplete.
        if (width <= 1 || height <= 1) return
        val whole = CropRect.obtain(0, 0, width, height)
        val request = Request.POOL.obtain().also {
            it.setPreviewMode(false)
            it.applyRegion(whole)
            // Example: a 4000x3000 image gets scale 4000 / 512 = 7.8125, so its longer side
            // renders at about 512 pixels; a 400x300 image keeps scale 1.
            it.setScale(max(1f, max(width, height) / MASK_SIZE.toFloat()))
        }
        val texture = requestSourceAsTexture(request)
        request.recycle()
        whole.recycle()
        segmentTexture.drawTexture(texture)
        // The remover reads the image through this lambda from segmentTexture, which holds a copy
        // of the rendered whole image.
        remover.segmentTexture(false) { segmentTexture }
    }

    override fun onRelease() {
        super.onRelease()
        hasMask = false
    }

    private class MaskProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {
        fun set(image: GlTexture, mask: GlTexture) {
            setUniformTexture("u_image", image)
            setUniformTexture("u_mask", mask)
        }

        companion object {
            private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
uniform sampler2D u_mask;
varying vec2 v_texCoord;
varying vec2 v_backgroundCoord;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord) * texture2D(u_mask, v_backgroundCoord).a;
}
"""
        }
    }

    companion object {
        private const val MASK_SIZE = 512

        /**
         * The side of the smallest person region, as a part of the mask side, that counts as found.
         */
        @JvmStatic
        var maskRegionBound = 0.1f
    }
}
