/*
 * Sharpens the upstream image. It fetches the source for the same request and returns it unchanged
 * when sharpness is 0. Otherwise it renders the source through the sharpness program into a
 * linear-filtered frame buffer and returns that buffer.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES30
import filter.GlProgramSharpness
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import request.Request
import request.RenderRequest

/**
 * Applies the sharpness adjustment of [ColorAdjustmentSettings] to the source texture.
 */
class RoxSharpnessOperation : RoxGlOperation() {
    private val colorAdjustmentSettings: ColorAdjustmentSettings by lazy {
        stateHandler.obtainSettings(ColorAdjustmentSettings::class.java)
    }

    /**
     * This fixed factor is reported as estimatedMemoryConsumptionFactor.
     */
    private val estimatedMemoryFactor = 1f


    private val sharpnessProgram: GlProgramSharpness by SetupInit { GlProgramSharpness() }

    /**
     * Linear filtering is set once at setup on the output texture.
     */
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().also {
            it.setFilter(GLES30.GL_LINEAR)
        }
    }


    override fun doOperation(requested: RenderRequest): GlTexture? {
        // The source is fetched with a pooled copy of the request, which is recycled once the
        // texture is obtained.
        val sourceRequest = Request.POOL.obtain(requested)
        val input = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()
        // Nothing to sharpen
        if (colorAdjustmentSettings.sharpness == 0f) {
            return input
        }

        val texture = frameBufferTexture


        // The input is attached as the frame buffer's source before binding it for drawing.
        texture.setSource(input)
        try {
            texture.bind(true, 0)
            val program = sharpnessProgram
            program.prepare()
            program.setTexture(input)
            // The texel size is one pixel as a step in texture coordinates. For a 1920x1080
            // request, this gives about 0.00052 by 0.00093.
            program.setTexelSize(1f / requested.width, 1f / requested.height)
            program.setSharpness(colorAdjustmentSettings.sharpness)
            program.draw()
        } catch (e: Exception) {
            // A failed draw is logged and the input is passed on unsharpened; the frame buffer is
            // still unbound.
            e.printStackTrace()
            return input
        } finally {
            texture.unbind()
        }
        return frameBufferTexture
    }

    /**
     * This is public so code outside the class can mark it dirty, and it only delegates to the
     * base class.
     */
    public override fun flagAsDirty() {
        super.flagAsDirty()
    }

    override val estimatedMemoryConsumptionFactor: Float
        get() = estimatedMemoryFactor

}
