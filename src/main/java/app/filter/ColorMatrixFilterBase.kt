package app.filter

import ly.img.android.opengl.textures.GlTexture
import programs.GlProgram

/**
 * Colour adjustments in one pass: blacks, whites, shadows, highlights, temperature and gamma on
 * straight colours, then a 4x4 colour matrix with an offset.
 */
abstract class ColorMatrixFilterBase : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    fun setTexture(texture: GlTexture) = setUniformTexture("u_image", texture)

    fun setBlacks(value: Float) = setUniform("u_blacks", value)

    fun setWhites(value: Float) = setUniform("u_whites", value)

    fun setTemperature(value: Float) = setUniform("u_temperature", value)

    fun setGamma(value: Float) = setUniform("u_gamma", value)

    fun setShadow(value: Float) = setUniform("u_shadows", value)

    fun setHighlight(value: Float) = setUniform("u_highlights", value)

    /**
     * The 4x4 part of the colour matrix, row by row.
     */
    protected fun setMatrix(matrix: FloatArray) = setUniformMatrix4("u_colorMatrix", matrix)

    /**
     * The offset column of the colour matrix, in 0..1.
     */
    protected fun setOffset(red: Float, green: Float, blue: Float, alpha: Float) =
        setUniform("u_colorOffset", red, green, blue, alpha)

    companion object {
        private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
uniform float u_blacks;
uniform float u_whites;
uniform float u_shadows;
uniform float u_highlights;
uniform float u_temperature;
uniform float u_gamma;
uniform mat4 u_colorMatrix;
uniform vec4 u_colorOffset;
varying vec2 v_texCoord;
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec3 c = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    c += u_blacks * 0.25 * (1.0 - c) * (1.0 - c);
    c += u_whites * 0.25 * c * c;
    float luma = dot(c, vec3(0.2126, 0.7152, 0.0722));
    c += u_shadows * 0.5 * (1.0 - luma) * (1.0 - luma) * (1.0 - c);
    c += u_highlights * 0.5 * luma * luma * c;
    c += vec3(u_temperature, 0.0, -u_temperature) * 0.1;
    c = pow(clamp(c, 0.0, 1.0), vec3(1.0 / max(u_gamma, 0.01)));
    vec4 result = clamp(vec4(c, color.a) * u_colorMatrix + u_colorOffset, 0.0, 1.0);
    gl_FragColor = vec4(result.rgb * result.a, result.a);
}
"""
    }
}
