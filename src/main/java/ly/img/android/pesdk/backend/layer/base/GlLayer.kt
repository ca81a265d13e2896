package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import request.RenderRequest

/**
 * A layer that draws by reading the content under it (e.g. blending an overlay into it).
 */
abstract class GlLayer(stateHandler: StateHandler) : BaseLayer(stateHandler) {

    /**
     * False while there is nothing to draw.
     */
    abstract fun hasContent(): Boolean

    /**
     * Draws the layer for [requested] into the bound buffer, reading [texture], the content
     * under it covering the requested region.
     */
    abstract fun drawContent(requested: RenderRequest, texture: GlTexture?)

    override fun shouldDrawLayer() = hasContent()

    final override fun onDrawLayer(requested: RenderRequest) = drawContent(requested, contentTexture)
}
