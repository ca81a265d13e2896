/*
 * Applies the filter from FilterSettings at its intensity. For a LutFilterAsset the lookup bitmap
 * is uploaded only when the asset object changes, and LutProgram maps each colour through its
 * tiles. For a ColorFilterAsset, DuotoneProgram maps luminance onto a dark-to-light gradient. Both
 * shaders un-premultiply, mix original and result by intensity, and premultiply again. Any other
 * asset, a missing LUT bitmap or a throwing draw returns the input unchanged.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Color
import android.opengl.GLES20
import filter.ColorFilterAsset
import filter.LutFilterAsset
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.FilterSettings
import programs.GlProgram
import request.RenderRequest
import request.Request

/**
 * Applies the filter of [FilterSettings] at its intensity: a colour lookup table (a grid of tiles,
 * one per blue level, red across and green down each tile) or a duotone gradient.
 */
class RoxFilterOperation : RoxGlOperation() {
    private val filterSettings: FilterSettings by lazy { stateHandler.obtainSettings(FilterSettings::class.java) }

    private val lutProgram: LutProgram by SetupInit { LutProgram() }
    private val duotoneProgram: DuotoneProgram by SetupInit { DuotoneProgram() }
    private val lutTexture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) }
    }
    /**
     * The asset whose bitmap lutTexture holds; it is compared by identity and cleared on release.
     */
    private var loadedLut: LutFilterAsset? = null

    override val estimatedMemoryConsumptionFactor: Float = 1f

    override fun doOperation(requested: RenderRequest): GlTexture {
        val sourceRequest = Request.POOL.obtain(requested)
        val input = requestSourceAsTexture(sourceRequest)
        sourceRequest.recycle()
        val asset = filterSettings.getFilterAsset()
        val intensity = filterSettings.filterIntensity
        val program: GlProgram = when (asset) {
            is LutFilterAsset -> {
                // Identity check: a different asset object reloads the bitmap even if it is equal
                // to the loaded one.
                if (loadedLut !== asset) {
                    // Returns before loadedLut is set, so the next render tries to load the bitmap
                    // again.
                    val lut = asset.lutSource.bitmap ?: return input
                    lutTexture.setBitmap(lut)
                    loadedLut = asset
                }
                lutProgram
            }
            is ColorFilterAsset -> duotoneProgram
            else -> return input
        }

        frameBufferTexture.setSource(input)
        try {
            frameBufferTexture.bind(true, 0)
            program.prepare()
            // The program was chosen from the asset's type, so each cast matches the branch that
            // chose it.
            if (program === lutProgram) {
                val lut = asset as LutFilterAsset
                lutProgram.set(input, lutTexture, lut.horizontalTileCount, lut.verticalTileCount, intensity)
            } else {
                val duotone = asset as ColorFilterAsset
                duotoneProgram.set(input, duotone.darkColor, duotone.lightColor, intensity)
            }
            program.draw()
        } catch (e: Exception) {
            e.printStackTrace()
            // The finally block still unbinds the buffer before the input is returned.
            return input
        } finally {
            frameBufferTexture.unbind()
        }
        return frameBufferTexture
    }

    override fun onRelease() {
        super.onRelease()
        // Forces the lookup bitmap to be uploaded again once the GL objects are made anew.
        loadedLut = null
    }

    /**
     * Raises flagAsDirty to public so other code can request a new render.
     */
    public override fun flagAsDirty() {
        super.flagAsDirty()
    }

    private class LutProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {
        fun set(image: GlTexture, lut: GlTexture, horizontalTiles: Int, verticalTiles: Int, intensity: Float) {
            setUniformTexture("u_image", image)
            setUniformTexture("u_lut", lut)
            setUniform("u_tiles", horizontalTiles.toFloat(), verticalTiles.toFloat())
            // Texels per tile side; example: a 512-wide LUT with 8 tiles across gives 64.
            // coerceAtLeast(1) keeps the division away from zero tiles.
            setUniform("u_tileTexels", lut.width.toFloat() / horizontalTiles.coerceAtLeast(1))
            setUniform("u_intensity", intensity)
        }

        companion object {
            /**
             * Blue picks two neighbouring tiles, which are mixed by its fraction. Example: 8x8
             * tiles give last = 63, and blue 0.5 gives 31.5, mixing tiles 31 (column 7, row 3) and
             * 32 evenly. inner maps red and green onto texel centres inside a tile.
             */
            private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
uniform sampler2D u_lut;
uniform vec2 u_tiles;
uniform float u_tileTexels;
uniform float u_intensity;
varying vec2 v_texCoord;
vec3 lookup(float tile, vec2 rg) {
    vec2 origin = vec2(mod(tile, u_tiles.x), floor(tile / u_tiles.x)) / u_tiles;
    vec2 inner = (0.5 + rg * (u_tileTexels - 1.0)) / u_tileTexels;
    return texture2D(u_lut, origin + inner / u_tiles).rgb;
}
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec3 c = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    float last = u_tiles.x * u_tiles.y - 1.0;
    float blue = c.b * last;
    float tile = floor(blue);
    vec3 mapped = mix(lookup(tile, c.rg), lookup(min(tile + 1.0, last), c.rg), blue - tile);
    gl_FragColor = vec4(mix(c, mapped, u_intensity) * color.a, color.a);
}
"""
        }
    }

    private class DuotoneProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {
        fun set(image: GlTexture, darkColor: Int, lightColor: Int, intensity: Float) {
            setUniformTexture("u_image", image)
            // Colour channels of 0..255 become 0..1 for the shader.
            setUniform("u_dark", Color.red(darkColor) / 255f, Color.green(darkColor) / 255f, Color.blue(darkColor) / 255f)
            setUniform("u_light", Color.red(lightColor) / 255f, Color.green(lightColor) / 255f, Color.blue(lightColor) / 255f)
            setUniform("u_intensity", intensity)
        }

        companion object {
            /**
             * Luma uses the 0.2126/0.7152/0.0722 weights, so black maps to the dark colour and
             * white to the light one.
             */
            private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
uniform vec3 u_dark;
uniform vec3 u_light;
uniform float u_intensity;
varying vec2 v_texCoord;
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec3 c = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    vec3 toned = mix(u_dark, u_light, dot(c, vec3(0.2126, 0.7152, 0.0722)));
    gl_FragColor = vec4(mix(c, toned, u_intensity) * color.a, color.a);
}
"""
        }
    }
}
