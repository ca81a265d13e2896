package ly.img.android.pesdk.backend.operator.rox

import geometry.CropRect
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import programs.GlProgramShapeDraw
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
     * Draws [upright], the upright image part under [imageRegion], turned by the transformation of
     * [requested] into its region on [target], cleared to [clearColor] first.
     */
    protected fun turnIntoPlace(upright: GlTexture, imageRegion: CropRect, requested: RenderRequest, target: GlFrameBufferTexture, shape: GlRect, program: GlProgramShapeDraw, clearColor: Int) {
        target.bind(true, clearColor)
        try {
            shape.setShape(imageRegion, requested.transformation, requested.region)
            shape.enable(program)
            program.setTexture(upright)
            shape.draw()
            shape.disable()
        } finally {
            target.unbind()
        }
    }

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
