package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlObject

/**
 * Something that keeps GL values for a layer.
 */
interface LayerPropertyHolder {
    /**
     * A layer's GL value, made on first use and made again after the GL context was lost.
     */
    class LayerProperty<T>(init: () -> T) : GlObject.ValueDelegate<T>(init)
}
