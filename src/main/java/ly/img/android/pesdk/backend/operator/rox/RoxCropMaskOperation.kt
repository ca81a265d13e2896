/*
 * Rounds the corners of the crop and makes everything outside it transparent. The crop rectangle
 * comes from TransformSettings for the request's transformation, and its corner radius is the
 * clamped percentage of half its shorter side. For each output pixel the shader finds its position
 * from the requested region, measures how far it lies outside the rounded rectangle and fades the
 * alpha over about one pixel. A radius of 0 returns the input unchanged.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.CropMaskSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import programs.GlProgram
import request.RenderRequest
import request.Request
import kotlin.math.min

/**
 * Rounds the corners of the crop: [CropMaskSettings.radius] is the corner radius in percent of
 * half the crop's shorter side; outside the rounded crop the picture turns transparent.
 */
class RoxCropMaskOperation : RoxGlOperation() {
    private val cropMaskSettings: CropMaskSettings by lazy { stateHandler.obtainSettings(CropMaskSettings::class.java) }
    private val transformSettings: TransformSettings by lazy { stateHandler.obtainSettings(TransformSettings::class.java) }

    private val program: MaskProgram by SetupInit { MaskProgram() }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) }
    }

    override val estimatedMemoryConsumptionFactor: Float = 1f

    override fun doOperation(requested: RenderRequest): GlTexture {
        val sourceRequest = Request.POOL.obtain(requested)
        val input = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()
        // Values outside the percentage range are clamped, so 150 acts as 100, a full half-side
        // radius.
        val percent = cropMaskSettings.radius.coerceIn(0, 100)
        if (percent == 0) return input

        val crop = transformSettings.obtainCropRect(requested.transformation)
        val region = requested.region
        // Example: an 800x600 crop at 50 percent gets 600 / 2 · 0.5 = 150.
        val radius = min(crop.width(), crop.height()) / 2f * percent / 100f
        frameBufferTexture.setSource(input)
        try {
            frameBufferTexture.bind(true, 0)
            program.prepare()
            // The region goes in as origin and size, the crop as its four edges, both in the same
            // coordinates the shader compares.
            program.set(input, region.left, region.top, region.width(), region.height(), crop.left, crop.top, crop.right, crop.bottom, radius)
            program.draw()
        } finally {
            frameBufferTexture.unbind()
            // The crop is recycled in finally, so it goes back to its pool even when drawing
            // throws.
            crop.recycle()
        }
        return frameBufferTexture
    }

    /**
     * Raises flagAsDirty to public so other code can request a new render.
     */
    public override fun flagAsDirty() {
        super.flagAsDirty()
    }

    private class MaskProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {
        fun set(image: GlTexture, x: Float, y: Float, width: Float, height: Float, left: Float, top: Float, right: Float, bottom: Float, radius: Float) {
            setUniformTexture("u_image", image)
            setUniform("u_region", x, y, width, height)
            setUniform("u_crop", left, top, right, bottom)
            setUniform("u_radius", radius)
        }

        companion object {
            /**
             * inner is the nearest point of the crop shrunk by the radius; outside is negative
             * inside the rounded shape. Example: crop (0,0,800,600), radius 150, position (10,10)
             * gives inner (150,150), distance about 198, outside 48, alpha 0. highp keeps
             * sub-pixel accuracy for coordinates in the thousands.
             */
            private const val FRAGMENT_SHADER = """
precision highp float;
uniform sampler2D u_image;
uniform vec4 u_region;
uniform vec4 u_crop;
uniform float u_radius;
varying vec2 v_texCoord;
void main() {
    vec2 position = u_region.xy + v_texCoord * u_region.zw;
    vec2 inner = clamp(position, u_crop.xy + u_radius, u_crop.zw - u_radius);
    float outside = length(position - inner) - u_radius;
    gl_FragColor = texture2D(u_image, v_texCoord) * clamp(0.5 - outside, 0.0, 1.0);
}
"""
        }
    }
}
