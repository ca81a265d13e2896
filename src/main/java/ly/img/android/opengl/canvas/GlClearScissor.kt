package ly.img.android.opengl.canvas

import android.graphics.RectF

/**
 * A scissor set from a clip rectangle.
 */
class GlClearScissor : GlScissor() {

    /**
     * Clips to [clipRect], given in the space of [contextRect], which covers the viewport.
     */
    fun setClipRect(clipRect: RectF, contextRect: RectF) {
        set(clipRect, contextRect)
    }
}
