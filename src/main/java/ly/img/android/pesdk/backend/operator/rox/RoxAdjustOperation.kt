/*
 * Renders the color adjustment step: it pulls the source texture and, when the adjustment feature
 * is enabled, draws it through a color-matrix program into a frame buffer texture. It hands the
 * input back unchanged when the feature is off or the draw fails. Blacks, whites, temperature,
 * gamma, shadows and highlights reach the program as separate values. Exposure, saturation,
 * contrast and brightness are folded into one reused ColorMatrix.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.ColorMatrix
import android.opengl.GLES20
import app.filter.ColorMatrixFilterOne
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.utils.ColorMatrixUtils
import request.RenderRequest
import request.Request

class RoxAdjustOperation : RoxGlOperation() {

    private val memoryConsumptionFactor = 1.0f

    private val adjustProgramDelegate = SetupInit { ColorMatrixFilterOne() }
    private val frameBufferTextureDelegate = SetupInit {
        GlFrameBufferTexture().also {
            it.setFilter(GLES20.GL_LINEAR)
        }
    }

    private val adjustProgram by adjustProgramDelegate
    private val frameBufferTexture by frameBufferTextureDelegate

    /**
     * Resolved lazily, so stateHandler is read on first use in doOperation rather than at
     * construction.
     */
    private val settings by lazy {stateHandler.obtainSettings(ColorAdjustmentSettings::class.java)}

    /**
     * One matrix instance is reused for every frame; buildColorMatrix resets it before filling it.
     */
    private val colorMatrix = ColorMatrix()

    override fun doOperation(requested: RenderRequest): GlTexture {
        // The pooled request is recycled as soon as the source texture is obtained, since only the
        // texture is used afterwards.
        val request = Request.POOL.obtain(requested)
        val inputTextureGl = requestSourceAsTexture(request)
        request.recycle()

        if (!settings.isFeatureEnabled()) {
            return inputTextureGl
        }

        // Outputs to the frameBuffer's texture
        frameBufferTexture.setSource(inputTextureGl)
        val adjustApplied = applyAdjustFilter(settings, inputTextureGl, frameBufferTexture, colorMatrix)

        // After a failed draw the caller gets the unmodified input texture, not a partly written
        // frame buffer.
        return if (adjustApplied) frameBufferTexture else inputTextureGl
    }

    override fun flagAsDirty() {
        super.flagAsDirty()
    }

    // Utils

    private fun applyAdjustFilter(settings: ColorAdjustmentSettings, inputTextureGl: GlTexture, adjustFilterTextureGl: GlFrameBufferTexture, colorMatrix: ColorMatrix): Boolean {
        // An exception is printed and gives false, so the input is passed on unadjusted. The
        // finally block always unbinds, so the frame buffer is never left bound.
        return try {
            adjustFilterTextureGl.bind(true, 0)
            adjustProgram.apply {
                prepare()
                setTexture(inputTextureGl)
                setBlacks(settings.blacks)
                setWhites(settings.whites)
                setTemperature(settings.temperature)
                setGamma(settings.gamma)
                setShadow(settings.shadow)
                setHighlight(settings.highlight)
                setColorMatrix(buildColorMatrix(settings, colorMatrix))
                draw()
            }
            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        } finally {
            adjustFilterTextureGl.unbind()
        }
    }

    /**
     * Exposure, Contrast, Saturation, Brightness
     */
    fun buildColorMatrix(settings: ColorAdjustmentSettings, colorMatrix: ColorMatrix): ColorMatrix {
        // Reset to identity first; otherwise postConcat would stack onto the previous frame's
        // values in the reused instance.
        colorMatrix.reset()

        val exposureValue = settings.exposure
        val contrastValue = settings.contrast
        val saturationValue = settings.saturation
        val brightnessValue = settings.brightness

        colorMatrix.apply {
            // postConcat places each new matrix after the existing ones, so colors go through
            // exposure, then saturation, then contrast, with brightness applied last.
            postConcat(ColorMatrixUtils.exposureMatrix(exposureValue))
            postConcat(ColorMatrixUtils.saturationMatrix(saturationValue))
            postConcat(ColorMatrixUtils.contrastMatrix(contrastValue))
            postConcat(ColorMatrixUtils.brightnessMatrix(brightnessValue))
        }

        return colorMatrix
    }

    override val estimatedMemoryConsumptionFactor get() = memoryConsumptionFactor
}
