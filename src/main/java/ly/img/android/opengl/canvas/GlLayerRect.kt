package ly.img.android.opengl.canvas

import android.graphics.RectF

/**
 * A rectangle drawn over content that covers a context rectangle: the image is spread over the
 * rectangle and the content is sampled under it.
 */
class GlLayerRect : GlRect() {

    /**
     * Places [rect] on a target covering [contextRect].
     */
    fun setShape(rect: RectF, contextRect: RectF) = setShape(rect, null, contextRect)

    /**
     * Samples the content, a texture covering [contextRect], under the corners of [rect].
     */
    fun setTextureShape(rect: RectF, contextRect: RectF) {
        val corners = fillCorners(rect, null).copyOf()
        StageShape.mapToTexture(corners, contextRect)
        updateBackgroundCoordinates(corners)
    }
}
