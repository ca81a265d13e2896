package programs

import ly.img.android.opengl.textures.GlTexture

/**
 * Writes a texture with its axes swapped (a buffer row holds an image column, top to bottom) and
 * opaque, as the JPEG encoder reads its chunks.
 */
class ColorShiftProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    fun setTexture(texture: GlTexture) = setUniformTexture("u_image", texture)

    companion object {
        private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
varying vec2 v_texCoord;
void main() {
    gl_FragColor = vec4(texture2D(u_image, v_texCoord.yx).rgb, 1.0);
}
"""
    }
}
