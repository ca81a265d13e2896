package ly.img.android.pesdk.backend.layer.base

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import request.RenderRequest

/**
 * A layer drawn in the GL context over the picture, for the screen and for the export.
 */
abstract class BaseLayer(stateHandler: StateHandler) : UiLayer(stateHandler) {

    /** True while the GL objects made in [glSetup] live; false again after the context is lost. */
    private var isGlSetup by GlObject.ValueDelegate { false }
    private var isIncomplete = false

    /** The content under the layer during [drawLayer]. */
    protected var contentTexture: GlTexture? = null
        private set

    /**
     * Makes what the layer draws with; false while it can not draw yet.
     */
    open fun glSetup(): Boolean = true

    /**
     * Draws the layer for [requested] into the bound buffer.
     */
    protected abstract fun onDrawLayer(requested: RenderRequest)

    open fun shouldDrawLayer() = true

    /**
     * Draws the layer (after its setup) over [content], what lies under it; false if the drawing
     * is not final yet.
     */
    fun drawLayer(requested: RenderRequest, content: GlTexture?): Boolean {
        isIncomplete = false
        if (!isGlSetup) isGlSetup = glSetup()
        if (!isGlSetup) return false
        if (shouldDrawLayer()) {
            contentTexture = content
            try {
                onDrawLayer(requested)
            } finally {
                contentTexture = null
            }
        }
        return !isIncomplete
    }

    /**
     * Marks the drawing in progress as not final, so the layer is drawn again.
     */
    protected fun flagAsIncomplete() {
        isIncomplete = true
    }

    /**
     * Asks for a new frame with this layer.
     */
    open fun render() {
        stateHandler.obtainSettings(EditorShowState::class.java).invalidatePreview()
    }
}
