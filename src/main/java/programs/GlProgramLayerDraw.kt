/*
 * Each fragment samples the content at v_backgroundCoord and the overlay at v_texCoord, divides
 * both colours by their alpha, and blends them in the mode set by u_blendMode. It then mixes the
 * result back toward the content by the overlay's alpha times u_intensity. The output keeps the
 * content's alpha, multiplied back into the colour.
 */
package programs

import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.constant.BlendMode

/**
 * Blends an overlay image into the content under it: the overlay is spread over the shape, the
 * content sampled at the background coordinates; [setIntensity] fades between the content and
 * the blended result.
 */
class GlProgramLayerDraw : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    fun setOverlayImage(texture: GlImageTexture) = setUniformTexture("u_overlay", texture)

    /**
     * A null texture leaves whatever was bound to u_image before.
     */
    fun setImage(texture: GlTexture?) {
        if (texture != null) setUniformTexture("u_image", texture)
    }

    fun setIntensity(intensity: Float) = setUniform("u_intensity", intensity)

    /**
     * These integers must match the branches of blend() in the shader; 0, or any value no branch
     * tests, returns the overlay colour unchanged. With MULTIPLY, opaque content 0.8, an opaque
     * overlay of 0.5 and intensity 0.5, blend gives 0.4 and the final mix gives 0.6.
     */
    fun setBlendMode(mode: BlendMode) = setUniformInt(
        "u_blendMode", when (mode) {
            BlendMode.NORMAL -> 0
            BlendMode.MULTIPLY -> 1
            BlendMode.OVERLAY -> 2
            BlendMode.SCREEN -> 3
            BlendMode.LIGHTEN -> 4
            BlendMode.SOFT_LIGHT -> 5
            BlendMode.HARD_LIGHT -> 6
            BlendMode.DARKEN -> 7
            BlendMode.COLOR_BURN -> 8
        }
    )

    companion object {
        // A fully transparent pixel counts as black, and colour burn clamps the divisor at 0.001
        // so that a black overlay does not divide by zero.
        private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
uniform sampler2D u_overlay;
uniform float u_intensity;
uniform int u_blendMode;
varying vec2 v_texCoord;
varying vec2 v_backgroundCoord;
vec3 overlayOf(vec3 b, vec3 s) {
    return mix(2.0 * b * s, 1.0 - 2.0 * (1.0 - b) * (1.0 - s), step(0.5, b));
}
vec3 blend(vec3 b, vec3 s) {
    if (u_blendMode == 1) return b * s;
    if (u_blendMode == 2) return overlayOf(b, s);
    if (u_blendMode == 3) return 1.0 - (1.0 - b) * (1.0 - s);
    if (u_blendMode == 4) return max(b, s);
    if (u_blendMode == 5) return mix(2.0 * b * s + b * b * (1.0 - 2.0 * s), sqrt(b) * (2.0 * s - 1.0) + 2.0 * b * (1.0 - s), step(0.5, s));
    if (u_blendMode == 6) return overlayOf(s, b);
    if (u_blendMode == 7) return min(b, s);
    if (u_blendMode == 8) return 1.0 - min(vec3(1.0), (1.0 - b) / max(s, vec3(0.001)));
    return s;
}
void main() {
    vec4 base = texture2D(u_image, v_backgroundCoord);
    vec4 layer = texture2D(u_overlay, v_texCoord);
    vec3 b = base.a > 0.0 ? base.rgb / base.a : vec3(0.0);
    vec3 s = layer.a > 0.0 ? layer.rgb / layer.a : vec3(0.0);
    vec3 blended = mix(b, blend(b, s), layer.a * u_intensity);
    gl_FragColor = vec4(blended * base.a, base.a);
}
"""
    }
}
