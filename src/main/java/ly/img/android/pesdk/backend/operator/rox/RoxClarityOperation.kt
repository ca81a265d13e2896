/*
 * Adds local contrast, the difference of each pixel to a blurred copy. The input is shrunk into a
 * quarter-size and then a sixteenth-size buffer with linear filtering; ClarityProgram adds the
 * scaled difference between each pixel and that small copy, weighted towards the mid tones. A
 * clarity of 0 returns the input untouched, and a draw that throws logs the exception and returns
 * the input as well.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import programs.GlProgram
import request.RenderRequest
import request.Request

/**
 * Applies the clarity adjustment of [ColorAdjustmentSettings]: local contrast, the difference of
 * each pixel to a blurred copy, added mostly in the mid tones.
 */
class RoxClarityOperation : RoxGlOperation() {
    private val settings: ColorAdjustmentSettings by lazy { stateHandler.obtainSettings(ColorAdjustmentSettings::class.java) }

    private val clarityProgram: ClarityProgram by SetupInit { ClarityProgram() }
    /**
     * Index 0 holds the quarter-size and index 1 the sixteenth-size copy; each side is kept at
     * least 1 pixel, so a 20x3 input gives 5x1 and then 1x1.
     */
    private val blurTextures: Array<GlFrameBufferTexture> by SetupInit {
        Array(2) { GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) } }
    }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) }
    }

    override val estimatedMemoryConsumptionFactor: Float = 1.5f

    override fun doOperation(requested: RenderRequest): GlTexture {
        val sourceRequest = Request.POOL.obtain(requested)
        val input = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()
        val clarity = settings.clarity
        // A negative value flips the sign of the added detail in the shader, which softens instead
        // of sharpening.
        if (clarity == 0f) return input

        // Each halving with linear filtering averages 2x2 pixels; two steps of 1/4 blur by 16.
        blurTextures[0].drawTexture(input, (input.width / 4).coerceAtLeast(1), (input.height / 4).coerceAtLeast(1))
        blurTextures[1].drawTexture(blurTextures[0], (input.width / 16).coerceAtLeast(1), (input.height / 16).coerceAtLeast(1))

        frameBufferTexture.setSource(input)
        try {
            frameBufferTexture.bind(true, 0)
            clarityProgram.prepare()
            // The small blurred buffer is sampled at the same texture coordinates as the input, so
            // linear filtering stretches it back over the full size.
            clarityProgram.setTextures(input, blurTextures[1])
            clarityProgram.setClarity(clarity)
            clarityProgram.draw()
        } catch (e: Exception) {
            e.printStackTrace()
            // The finally block still unbinds the buffer before the input is returned.
            return input
        } finally {
            frameBufferTexture.unbind()
        }
        return frameBufferTexture
    }

    /**
     * Raises flagAsDirty to public so code outside the operation can request a new render.
     */
    public override fun flagAsDirty() {
        super.flagAsDirty()
    }

    private class ClarityProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {
        fun setTextures(image: GlTexture, blurred: GlTexture) {
            setUniformTexture("u_image", image)
            setUniformTexture("u_blurred", blurred)
        }

        fun setClarity(clarity: Float) = setUniform("u_clarity", clarity)

        companion object {
            // midTones is 1 - |2·luma - alpha| on premultiplied colour: for an opaque pixel it is
            // 1 at luma 0.5 and 0.2 at luma 0.9, and 0 for black or white. The result is clamped
            // to 0..alpha so premultiplied colour never exceeds its alpha.
            private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
uniform sampler2D u_blurred;
uniform float u_clarity;
varying vec2 v_texCoord;
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec4 blurred = texture2D(u_blurred, v_texCoord);
    float luma = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));
    float midTones = 1.0 - abs(luma * 2.0 - color.a) ;
    vec3 detail = (color.rgb - blurred.rgb) * u_clarity * 2.0 * midTones;
    gl_FragColor = vec4(clamp(color.rgb + detail, 0.0, color.a), color.a);
}
"""
        }
    }
}
