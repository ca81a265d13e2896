package request

import ly.img.android.opengl.textures.GlTexture

/**
 * The result an operation writes into.
 */
interface MutableResult {
    fun setGlTexture(result: GlTexture): MutableResult

    fun setComplete(value: Boolean)

    fun getResult(): ReadOnlyResult

    fun recycle()
}
