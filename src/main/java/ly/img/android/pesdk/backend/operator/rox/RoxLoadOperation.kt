/*
 * Supplies the source image as the first texture of the render chain. glSetup creates a tile
 * texture for the image and a shared preview texture; once the source is resolved, reloadSource
 * points the tile texture at the URI from LoadSettings. Each doOperation first tries
 * sourceTextureAsRequestedOrNull. When that gives nothing, it draws the requested region from the
 * tile texture into a new frame buffer, and drawSource turns that region when the request carries
 * a transformation. Non-preview renders also draw into the shared preview texture, and
 * loadState.onSourcePreloaded follows the first full draw of a newly set image.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20
import geometry.CropRect
import geometry.Matrix2
import ly.img.android.R
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlTileTexture
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import programs.GlProgramShapeDraw
import request.RenderRequest
import ly.img.android.pesdk.utils.MathUtils
import kotlin.math.min

open class RoxLoadOperation : RoxGlOperation() {

    companion object {
        /**
         * Kept in the companion, so every instance shares one preview texture; each instance's
         * first glSetup replaces it.
         */
        var previewTexture: GlFrameBufferTexture? by GlObject.ValueDelegate { null }
    }

    /**
     * Last URI given to the tile texture; reloadSource only swaps the source when the settings URI
     * differs from it.
     */
    private var sourceUri = null as Uri?
    private lateinit var sourceTileTexture: GlTileTexture
    private var released = false
    /**
     * True once a non-video image source is set; while false, preview renders are flagged
     * incomplete.
     */
    private var imageLoaded = false
    /**
     * Marks that the last render took the source-texture path, so returning to the tile texture
     * recomputes imageLoaded once.
     */
    private var hasSourceTexture = false

    private inline val loadSettings: LoadSettings
        get() = loadSettingsHandler.value

    private inline val loadState: LoadState
        get() = loadStateHandler.value

    private inline val saveState: EditorSaveState
        get() = saveStateHandler.value

    private val loadStateHandler = lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val saveStateHandler = lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val loadSettingsHandler = lazy { stateHandler.getStateModel(LoadSettings::class.java) }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        var resultTexture: GlTexture? = null

        val sourceTextureResult: GlTexture? = sourceTextureAsRequestedOrNull(requested)

        if (sourceTextureResult != null) {
            hasSourceTexture = true

            // Also draw the result into the preview texture
            if (!requested.isPreviewMode) {
                previewTexture?.let { previewTexture ->
                    val region = CropRect.obtain(0, 0, requested.width, requested.height)
                    // For an 800 by 600 request the factor is 600, the shorter side.
                    val scaleFactor = min(region.width, region.height)
                    region.scale(scaleFactor, scaleFactor, null)
                    previewTexture.drawTexture(sourceTextureResult, region)
                    region.recycle()
                }
            }
            return sourceTextureResult
        } else {
            if (requested.isPreviewMode && !imageLoaded) {
                flagAsIncomplete()
            }

            if (hasSourceTexture) {
                hasSourceTexture = false
                imageLoaded = sourceTileTexture.isReady && loadState.sourceType == LoadState.LoadStatus.IMAGE
            }

            if (requested.isPreviewMode) {
                if (!sourceTileTexture.isReady) {
                    this@RoxLoadOperation.reloadSource()
                }
            } else if (released) {
                released = false
            }
            // A new frame buffer for each render, sized to the request; a partial draw from
            // drawSource flags the result incomplete.
            resultTexture = GlFrameBufferTexture.create(requested.width, requested.height)
                .also { it.setFilter(GLES20.GL_LINEAR) }
                .also {
                    if (!drawSource(requested, it)) {
                        flagAsIncomplete()
                    } else if (pendingLoad && imageLoaded) {
                        pendingLoad = false
                        loadState.onSourcePreloaded()
                    }
                }

            if (!requested.isPreviewMode) {
                previewTexture?.let { previewTexture ->
                    val region = CropRect.obtain(requested.region)
                    val scaleFactor = min(region.width, region.height)
                    region.scale(scaleFactor, scaleFactor, null)
                    sourceTileTexture.drawRegion(region, previewTexture, false)
                    region.recycle()
                }
            }
        }
        // reloadSource sets canCache for regular images; while it is false, the operation is
        // flagged dirty after each render.
        if (!canCache) {
            flagAsDirty()
        }

        return resultTexture
    }

    private var pendingLoad = true

    open fun reloadSource() {
        // Without the tile texture there is nothing to load into; glSetup creates it and then
        // calls this method.
        if (!::sourceTileTexture.isInitialized) {
            return
        }
        val newSource = loadSettings.sourceUri
        if (sourceUri != newSource) {
            when (loadState.sourceType) {
                // A broken source shows the placeholder drawable and leaves imageLoaded unchanged.
                LoadState.LoadStatus.BROKEN -> {
                    val loadSource = ImageSource.create(R.drawable.imgly_broken_or_missing_file)
                    sourceTileTexture.setSource(loadSource, false)
                }
                // For video the tile texture keeps its current source and no image counts as
                // loaded.
                LoadState.LoadStatus.VIDEO -> {
                    imageLoaded = false
                }
                else -> {
                    imageLoaded = true
                    val loadSource = ImageSource.create(loadSettings.sourceUri)
                    sourceTileTexture.setSource(loadSource, saveState.isExporting())
                    canCache = true
                }
            }
            // Re-arms onSourcePreloaded for the new source.
            pendingLoad = true
            sourceUri = newSource
        }
    }

    override val estimatedMemoryConsumptionFactor: Float = 1f

    override fun glSetup(): Boolean {
        if (!::sourceTileTexture.isInitialized) {
            sourceTileTexture = GlTileTexture().apply {
                setOnChanged {
                    // Tile changes during an export don't mark the operation dirty.
                    if (!saveState.isExporting()) {
                        this@RoxLoadOperation.flagAsDirty()
                    }
                }
            }

            // A square of 72 times uiDensity per side, e.g. 144 pixels at density 2.
            previewTexture = GlFrameBufferTexture(MathUtils.roundToInt(uiDensity * 72), MathUtils.roundToInt(72 * uiDensity))
                .also { it.setFilter(GLES20.GL_LINEAR) }
        }
        // Setup reports success only once the source is resolved, and only then is the source
        // loaded.
        return if (loadState.isSourceResolved) {
            reloadSource()
            true
        } else {
            false
        }
    }

    override fun onRelease() {
        super.onRelease()
        released = true
    }

    /**
     * GL objects created on first use, needed only when drawSource turns an image part into place.
     */
    private val previewShape by OperationDelegates.LazyInit { GlRect() }
    private val turnedTexture by OperationDelegates.LazyInit { GlFrameBufferTexture().also { it.setFilter(GLES20.GL_LINEAR) } }
    private val shapeProgram by OperationDelegates.LazyInit { GlProgramShapeDraw() }

    /**
     * Draws the image into [target], which shows the region of [requested] in the space its
     * transformation maps the image to: the image part under that region is drawn upright first
     * and then turned into place. False while the source could not be drawn in full.
     */
    private fun drawSource(requested: RenderRequest, target: GlFrameBufferTexture): Boolean {
        // Without a transformation the requested region is already in image space and is drawn
        // directly.
        if (requested.transformation.isIdentity) return sourceTileTexture.drawRegion(requested.region, target, requested.isPreviewMode)
        val imageRegion = CropRect.obtain(requested.region)
        val inverse = Matrix2.obtain()
        requested.transformation.invert(inverse)
        // The inverse maps the requested region back to image coordinates.
        inverse.mapRect(imageRegion)
        inverse.recycle()
        // Image region size divided by the request scale, e.g. 1000 by 500 at scale 2 gives 500 by
        // 250.
        turnedTexture.setSize(MathUtils.roundToInt(imageRegion.width / requested.scale), MathUtils.roundToInt(imageRegion.height / requested.scale))
        val isDrawn = sourceTileTexture.drawRegion(imageRegion, turnedTexture, requested.isPreviewMode)
        try {
            // The region is recycled even if turning fails.
            turnIntoPlace(turnedTexture, imageRegion, requested, target, previewShape, shapeProgram, 0)
        } finally {
            imageRegion.recycle()
        }
        return isDrawn
    }
}
