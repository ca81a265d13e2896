package ly.img.android.pesdk.backend.operator.rox

import android.opengl.GLES20
import geometry.CropRect
import geometry.Matrix2
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.layer.base.BaseLayer
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import programs.GlProgramShapeDraw
import request.RenderRequest
import request.Request

/**
 * Puts the layers (brush, overlay, stickers...) over the picture. During an export it does so for
 * each requested tile. Otherwise it renders the part of the image the canvas shows, puts the
 * layers over it in stage pixels and draws the result into the bound buffer, the screen.
 */
class RoxScreenOperation : RoxGlOperation() {
    private val saveState: EditorSaveState by lazy { stateHandler.obtainSettings(EditorSaveState::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.obtainSettings(EditorShowState::class.java) }
    private val layerListSettings: LayerListSettings by lazy { stateHandler.obtainSettings(LayerListSettings::class.java) }

    private val composeTexture: GlFrameBufferTexture by SetupInit { GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) } }
    private val contentTexture: GlFrameBufferTexture by SetupInit { GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) } }
    private val shape: GlRect by SetupInit { GlRect() }
    private val program: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }

    override val estimatedMemoryConsumptionFactor: Float = 2f

    override fun doOperation(requested: RenderRequest): GlTexture? {
        return if (saveState.isExporting()) {
            val source = sourceTextureAsRequestedOrNull(requested) ?: return null
            compose(source, requested.region, requested, null)
        } else {
            drawScreen()
        }
    }

    /**
     * Renders the visible part of the image with the layers and draws it into the bound buffer.
     */
    private fun drawScreen(): GlTexture? {
        val stage = showState.getStageRectF(CropRect.obtain())
        val transformation = showState.concatenatedTransformation
        val imageRect = showState.getImageRect()
        val visible = CropRect.obtain(stage)
        val inverse = Matrix2.obtain()
        transformation.invert(inverse)
        inverse.mapRect(visible)
        inverse.recycle()
        val isVisible = !stage.isEmpty && visible.intersect(0f, 0f, imageRect.width().toFloat(), imageRect.height().toFloat())

        var result: GlTexture? = null
        if (isVisible) {
            val sourceRequest = Request.POOL.obtain().also {
                it.setPreviewMode(true)
                it.applyRegion(visible)
                it.setScale(1f / transformation.mapRadius(1f).coerceAtLeast(0.0001f))
            }
            val source = requestSourceAsTexture(sourceRequest)
            sourceRequest.recycle()
            val stageRequest = Request.POOL.obtain().also {
                it.setPreviewMode(true)
                it.setTransformation(transformation)
                it.applyRegion(stage)
            }
            result = compose(source, visible, stageRequest)
            stageRequest.recycle()

            // The screen shows the top at normalized y +1, so the picture is drawn flipped.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            val screenRect = CropRect.obtain(stage).also { it.flipVertical() }
            shape.setShape(screenRect, null, stage)
            screenRect.recycle()
            shape.enable(program)
            program.setTexture(result)
            shape.draw()
            shape.disable()
        }
        visible.recycle()
        transformation.recycle()
        stage.recycle()
        return result
    }

    /**
     * Draws [source] (showing the image part [sourceRegion]) with the layers over it into the
     * compose buffer, which covers [requested]; [sourceTransformation] maps [sourceRegion] into it
     * (null for a source already rendered as [requested], as the export chain gives it).
     */
    private fun compose(source: GlTexture, sourceRegion: CropRect, requested: RenderRequest, sourceTransformation: Matrix2? = requested.transformation): GlTexture {
        composeTexture.setSize(requested.width, requested.height)
        composeTexture.bind(true, 0)
        try {
            shape.setShape(sourceRegion, sourceTransformation, requested.region)
            shape.enable(program)
            program.setTexture(source)
            shape.draw()
            shape.disable()
        } finally {
            composeTexture.unbind()
        }

        layerListSettings.lock()
        try {
            for (settings in layerListSettings.layerSettingsList) {
                val layer = settings.layer as? BaseLayer ?: continue
                val content = if (layer is GlLayer) contentTexture.also { it.drawTexture(composeTexture) } else null
                composeTexture.bind(false, 0)
                val isComplete = try {
                    layer.drawLayer(requested, content)
                } finally {
                    composeTexture.unbind()
                }
                if (!isComplete) flagAsIncomplete()
            }
        } finally {
            layerListSettings.unlock()
        }
        return composeTexture
    }

    public override fun flagAsDirty() {
        super.flagAsDirty()
    }
}
