/*
 * The fragment shader copies each sampled texel unchanged. The constructor flag picks the shader
 * once, so an instance reads either 2D textures or external ones, never both.
 */
package programs

import ly.img.android.opengl.textures.GlTexture

/**
 * Draws a texture onto a shape; the external variant samples video frames.
 */
class GlProgramShapeDraw @JvmOverloads constructor(external: Boolean = false) :
    GlProgram(DEFAULT_VERTEX_SHADER, if (external) EXTERNAL_FRAGMENT_SHADER else FRAGMENT_SHADER) {

    fun setTexture(texture: GlTexture) = setUniformTexture("u_image", texture)

    companion object {
        private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord);
}
"""
        // External OES textures can be read only through samplerExternalOES, which needs this
        // extension line before any other token.
        private const val EXTERNAL_FRAGMENT_SHADER = """
#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES u_image;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = texture2D(u_image, v_texCoord);
}
"""
    }
}
