package programs

import ly.img.android.opengl.textures.GlTexture

/**
 * Writes a texture as straight (not premultiplied) colours with red and blue swapped, so that
 * the pixels read back as ints are the ARGB colours a Bitmap takes.
 */
class GlProgramPreparePNGData : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {

    fun setSource(texture: GlTexture) = setUniformTexture("u_image", texture)

    companion object {
        private const val FRAGMENT_SHADER = """
precision mediump float;
uniform sampler2D u_image;
varying vec2 v_texCoord;
void main() {
    vec4 color = texture2D(u_image, v_texCoord);
    vec3 straight = color.a > 0.0 ? color.rgb / color.a : vec3(0.0);
    gl_FragColor = vec4(straight.bgr, color.a);
}
"""
    }
}
