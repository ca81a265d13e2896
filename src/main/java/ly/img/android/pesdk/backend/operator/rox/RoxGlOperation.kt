package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlTexture
import request.MutableResult
import request.RenderRequest

/**
 * An operation that renders in the GL context: its GL objects are made in [glSetup] (asked again
 * on each render until it succeeds) and a render gives one texture.
 */
abstract class RoxGlOperation : RoxOperation() {
    private var isGlSetup = false
    private var isIncomplete = false

    /**
     * Makes what the operation draws with; false while it can not render yet.
     */
    open fun glSetup(): Boolean = true

    /**
     * Renders [requested]; null when there is nothing to show.
     */
    protected abstract fun doOperation(requested: RenderRequest): GlTexture?

    /**
     * Marks the render in progress as not final: its result is incomplete and the operation is
     * rendered again.
     */
    fun flagAsIncomplete() {
        isIncomplete = true
        flagAsDirty()
    }

    override fun setup() {
        isGlSetup = glSetup()
    }

    override fun doOperation(requested: RenderRequest, result: MutableResult) {
        isIncomplete = false
        if (!isGlSetup) isGlSetup = glSetup()
        if (!isGlSetup) {
            flagAsIncomplete()
        } else {
            doOperation(requested)?.let { result.setGlTexture(it) }
        }
        result.setComplete(!isIncomplete)
    }

    override fun onRelease() {
        super.onRelease()
        isGlSetup = false
    }
}
