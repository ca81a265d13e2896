package request

import android.graphics.Bitmap
import ly.img.android.opengl.textures.GlTexture

/**
 * What an operation rendered.
 */
interface ReadOnlyResult {
    enum class ResultState { None, GlTexture }

    /** False while a part (e.g. a tile still loading) is missing. */
    val isComplete: Boolean

    val isCached: Boolean

    fun getState(): ResultState

    fun getTexture(): GlTexture

    fun getBitmap(): Bitmap

    fun recycle()
}
