/*
 * Wraps a fragment shader in a GlProgram. Callers set the image texture, the texel size and the
 * strength uniforms before drawing with it.
 */
package filter

import ly.img.android.opengl.textures.GlTexture
import programs.GlProgram

/**
 * Sharpens by adding the difference to the four neighbours (an unsharp mask).
 */
class GlProgramSharpness : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    fun setTexture(texture: GlTexture) = setUniformTexture("u_image", texture)

    /**
     * The size of one pixel in texture coordinates.
     */
    fun setTexelSize(width: Float, height: Float) = setUniform("u_texelSize", width, height)

    /**
     * 0 leaves the image unchanged, since the shader computes center*(1+4s) - around*s. Example
     * with s=0.5, a centre of 0.5 and four neighbours of 0.4: 0.5*3 - 1.6*0.5 = 0.7.
     */
    fun setSharpness(sharpness: Float) = setUniform("u_sharpness", sharpness)

    companion object {
        // RGB is clamped between 0 and the centre's alpha. Alpha itself is taken from the centre
        // and is not sharpened.
        private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
uniform vec2 u_texelSize;
uniform float u_sharpness;
varying vec2 v_texCoord;
void main() {
    vec4 center = texture2D(u_image, v_texCoord);
    vec4 around = texture2D(u_image, v_texCoord + vec2(u_texelSize.x, 0.0))
        + texture2D(u_image, v_texCoord - vec2(u_texelSize.x, 0.0))
        + texture2D(u_image, v_texCoord + vec2(0.0, u_texelSize.y))
        + texture2D(u_image, v_texCoord - vec2(0.0, u_texelSize.y));
    vec4 sharp = center * (1.0 + 4.0 * u_sharpness) - around * u_sharpness;
    gl_FragColor = vec4(clamp(sharp.rgb, 0.0, center.a), center.a);
}
"""
    }
}
