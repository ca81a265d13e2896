/*
 * Renders freehand brush strokes from the painting held by the brush settings as an OpenGL layer
 * over the image. Touch gestures become image-relative points added to paint chunks, and painting
 * callbacks trigger renders. Each draw pass rasterizes chunks into a per-chunk framebuffer and
 * merges every finished chunk into an accumulated framebuffer. A per-frame pixel budget lets a
 * long backlog of strokes spread over several frames. glSetup must succeed with a non-empty image
 * rect before drawing, because the lateinit textures, scissors and shapes it creates are used by
 * onDrawLayer.
 */
package ly.img.android.pesdk.backend.layer

import android.graphics.Rect
import android.opengl.GLES20
import android.widget.Toast
import geometry.CropRect
import geometry.Matrix2
import geometry.RectUtils
import gl.GlUtils
import programs.GlProgramShapeDraw
import ly.img.android.AppContext
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.canvas.GlScissor
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.brush.drawer.PaintChunkDrawer
import ly.img.android.pesdk.backend.layer.base.BaseLayer
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.utils.MotionEvent2
import ly.img.android.pesdk.utils.RelativeContext
import request.RenderRequest
import resources.Strings
import paint.PaintChunk
import paint.Painting
import kotlin.math.roundToInt

open class BrushLayer(stateHandler: StateHandler, private val brushSettings: BrushSettings) : BaseLayer(stateHandler), Painting.PaintingListener {
    /**
     * Each access asks brushSettings again, so no painting reference is cached in this layer.
     */
    protected val painting: Painting
        get() = brushSettings.obtainPainting()

    private val isPaintingAllowed: Boolean
        get() {
            return true
        }
    /**
     * Resolved on first use in onDrawLayer, where it supplies the crop rectangle for the display
     * scissor.
     */
    private val transformSettings by lazy { this.stateHandler.getStateModel(TransformSettings::class.java) }

    //region Texture handling
    private lateinit var relativeImageContext: RelativeContext
    /**
     * Maps relative stroke coordinates into the possibly downscaled texture space;
     * updateTextureSize rebuilds it whenever the image size changes.
     */
    private lateinit var relativeBufferContext: RelativeContext
    private lateinit var shapeDrawProgram: GlProgramShapeDraw
    /**
     * Accumulates every chunk already merged, i.e. all chunks before chunkIndex.
     */
    private lateinit var frameBufferTexture: GlFrameBufferTexture
    /**
     * Holds only the chunk currently being rasterized, which may still be partly drawn.
     */
    private lateinit var chunkBufferTexture: GlFrameBufferTexture

    private lateinit var imageShape: GlRect
    private val imageRect = RectUtils.createRect(0, 0, 0, 0)
    /**
     * Starting at -1 makes the first updateTextureSize call always count as a size change.
     */
    private var lastWidth = -1
    private var lastHeight = -1

    /**
     * Returns true only when the image rect size differs from the previous call; callers use that
     * to force a full redraw.
     */
    private fun updateTextureSize(): Boolean {
        if (lastWidth == imageRect.width() && lastHeight == imageRect.height()) return false
        lastWidth = imageRect.width()
        lastHeight = imageRect.height()

        val ratio = imageRect.width().toFloat() / imageRect.height()
        var width = imageRect.width()
        var height = imageRect.height()

        // Caps the wide side at the GPU limit, never above 4096, keeping the aspect ratio: a
        // 6000x3000 rect with maxSize 4096 becomes 4096x2048.
        if (width > GlTexture.maxSize) {
            width = GlTexture.maxSize.coerceAtMost(4096)
            height = (width / ratio).roundToInt()
        }

        // Handles tall images the same way: 3000x6000 with maxSize 4096 becomes 2048x4096.
        if (height > GlTexture.maxSize) {
            height = GlTexture.maxSize.coerceAtMost(4096)
            width = (height * ratio).roundToInt()
        }

        val textureRect = CropRect.obtain(imageRect)
        textureRect.scale(width.toFloat() / imageRect.width(), width.toFloat() / imageRect.width(), null)
        relativeBufferContext = RelativeContext(textureRect.toRect())
        textureRect.recycle()

        // The first call allocates both framebuffers; later calls only resize them.
        if (!::frameBufferTexture.isInitialized) {
            frameBufferTexture = GlFrameBufferTexture(width, height)
            frameBufferTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            chunkBufferTexture = GlFrameBufferTexture(width, height)
            chunkBufferTexture.setFilterAndWrap(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        } else {
            frameBufferTexture.setSize(width, height)
            chunkBufferTexture.setSize(width, height)
        }

        return true
    }

    /**
     * Progress returned by drawChunk for the current chunk; 0 means a fresh chunk, so the chunk
     * buffer is bound with its first argument true.
     */
    private var chunkProgress = 0f
    private var needsRedraw = true
    private var processedCount = 0

    /**
     * Index of the first chunk not yet merged into frameBufferTexture.
     */
    private var chunkIndex = 0
    private val touchPoint: FloatArray = floatArrayOf(0f, 0f)
    private lateinit var paintChunkDrawer: PaintChunkDrawer
    private var glInitialized: Boolean = false
    private var toastShown = false
    private var isPainting: Boolean = false

    private var lastChunkIndex: Int = 0

    /**
     * Reads the chunk count under the lock, since the chunk list is shared with the painting
     * model.
     */
    init {
        painting.paintChunks.lock()
        lastChunkIndex = painting.paintChunks.size - 1
        painting.paintChunks.unlock()
    }

    override fun onChunkAdded(painting: Painting, newChunk: PaintChunk) {
        render()
    }

    /**
     * A removed chunk may already be merged into frameBufferTexture, so the whole buffer must be
     * rebuilt.
     */
    override fun onChunkRemoved(painting: Painting, removedChunk: PaintChunk) {
        needsRedraw = true
        render()
    }

    override fun onPaintingChanged(painting: Painting) {
        val chunks = painting.paintChunks
        chunks.lock()
        try {
            val lastChunkIndex_local = chunks.size - 1
            // If the list shrank below chunkIndex, merged content includes chunks that no longer
            // exist.
            if (lastChunkIndex_local < chunkIndex)
                needsRedraw = true
        } finally {
            chunks.unlock()
        }
        render()
    }

    override fun onPaintingRefreshed(painting: Painting) {
        render()
    }

    override fun equals(other: Any?): Boolean {
        return if (other != null && javaClass == other.javaClass) true else false
    }

    override fun glSetup(): Boolean {
        // With an empty image rect no GL resources are created and setup reports failure.
        if (imageRect.isEmpty) return false
        needsRedraw = true
        chunkIndex = 0
        glDrawScissor = GlScissor()
        glDisplayScissor = GlScissor()
        shapeDrawProgram = GlProgramShapeDraw()
        // Pixels needed to round the width up to a multiple of 8: a width of 1001 gives 7.
        paddedWidth = imageRect.width().let { width -> (8 - width % 8) % 8 }
        updateTextureSize()

        // Ratio of padded width to real width, e.g. 1008 / 1001 ≈ 1.007, used as the horizontal
        // texture extent.
        val fillRation = imageRect.width().let { width -> width + (8 - width % 8) % 8 }.toFloat() / imageRect.width()

        val stageVertexCoord = floatArrayOf(
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f
        )

        StageShape.mapToVertices(stageVertexCoord, 1f, 1f)

        val textureVertexCoord = floatArrayOf(
                0f, 0f,
                0f, 1f,
                fillRation, 0f,
                fillRation, 1f
        )
        // permanentMatrix lives in the companion, so this mapping is shared by every BrushLayer
        // instance.
        permanentMatrix.setPolyToPoly(textureVertexCoord, stageVertexCoord)
        paintChunkDrawer = PaintChunkDrawer().apply { setup() }

        imageShape = GlRect(false)
        stageShape = StageShape(true)

        glInitialized = true
        return true
    }

    protected fun markDirty() {
        needsRedraw = true
    }

    open fun refreshIfNeeded() {
        // The changed handler runs only when a pending chunk was actually closed.
        if (painting.closePendingChunk())
            onPaintingChanged(painting)
    }

    open fun requestRender() {
        render()
    }


    //endregion

    //region Painting logic

    override fun onAttachedToUI(stateHandler: StateHandler) {
        super.onAttachedToUI(stateHandler)
        painting.addCallback(this)
    }

    override fun onDetachedFromUI(stateHandler: StateHandler) {
        painting.removeCallback(this)
        super.onDetachedFromUI(stateHandler)
    }

    override fun onMotionEvent(event: MotionEvent2) {
        if (!brushSettings.isPaintingEnabled()) return
        // A gesture start closes any pending chunk and opens a new one with the current brush.
        if (event.isGestureStart()) {
            // While painting is blocked, the toast appears at most once until a gesture is allowed
            // again, and toastShown also stops point handling below.
            if (!isPaintingAllowed) {
                if (!toastShown) {
                    Toast.makeText(AppContext.getContext(), Strings.com_pesdk_brush_toast_quotaReached, Toast.LENGTH_SHORT)
                            .show()
                    toastShown = true
                }
                return
            } else {
                toastShown = false
            }

            painting.closePendingChunk()
            painting.startPaintChunk(brushSettings.obtainBrush())
            isPainting = true
        }

        if (!toastShown && isPainting) {
            val touchPoint = event.readPosition(touchPoint)
            // Needs relativeImageContext from setImageRect, so touches before the first image rect
            // would fail here.
            val toOffset = relativeImageContext.toRelative(touchPoint)
            painting.addPoint(toOffset)

            // Action value 1 is Android's ACTION_UP, which ends the stroke.
            if (event.getActionMasked() == 1) {
                if (painting.finishPaintChunk()) {
                    requestRender()
                }
                isPainting = false
            }

            render()
        }
    }

    private var paddedWidth: Int = 0
    /**
     * A one-element array lets drawChunk's consumption be read back through pixelBudget[0].
     */
    private val pixelBudget = intArrayOf(pixelBudgetLimit)

    override fun onDrawLayer(requested: RenderRequest) {
        // updateTextureSize is placed first in the `||` so it runs on every frame, even when a
        // redraw is already pending.
        needsRedraw = updateTextureSize() || needsRedraw

        var needPainting = false
        glDrawScissor.enable()

        val chunks = painting.paintChunks.lock()
        try {
            if (needsRedraw) {
                chunkProgress = 0f

                try {
                    frameBufferTexture.bind(true, 0)
                    // With an empty list this yields -1, which the coerceAtLeast below lifts back
                    // to 0.
                    chunkIndex = chunkIndex.coerceAtMost(chunks.size - 1)

                    // a full redraw starts again from the first chunk
                    while (chunkIndex > 0) {
                        chunkIndex--
                    }
                    chunkIndex = chunkIndex.coerceAtLeast(0)

                    needsRedraw = false
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    frameBufferTexture.unbind()
                }
            }

            // Each frame starts with the full budget of pixelBudgetLimit pixels.
            pixelBudget[0] = pixelBudgetLimit

            // Resumes at the first unmerged chunk; the last chunk is never merged here and is
            // overlaid separately, so it can keep growing while the user draws.
            for (chunkIndex in chunkIndex until chunks.size) {
                val paintChunk = chunks[chunkIndex]
                val progress = chunkProgress

                paintChunkDrawer.setChunk(paintChunk, relativeBufferContext)

                chunkBufferTexture.bind(progress == 0f, 0)
                chunkProgress = paintChunkDrawer.drawChunk(permanentMatrix, progress, pixelBudget)

                // Example: with 5000 available and 3000 consumed, 2000 remain, so the chunk is
                // merged and the next one continues with the remaining 2000.
                if (pixelBudget[0] >= 0 && chunkIndex < chunks.size - 1) {
                    chunkProgress = 0f
                    this.chunkIndex++
                    processedCount += pixelBudgetLimit - pixelBudget[0]

                    chunkBufferTexture.unbind()
                    try {
                        frameBufferTexture.bind(false, 0)

                        stageShape.enable(paintChunkDrawer.obtainProgram(chunkBufferTexture))
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
                        stageShape.disable()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        frameBufferTexture.unbind()
                    }
                } else {
                    // A negative budget means the chunk was cut off mid-draw; its progress is kept
                    // in chunkProgress for the next frame.
                    needPainting = pixelBudget[0] < 0
                    processedCount += pixelBudgetLimit - pixelBudget[0]
                    chunkBufferTexture.unbind()
                    break
                }
            }

            val toWorldRect = CropRect.obtain(imageRect)
            // Widens the shape by paddedWidth to match the padded texture extent set up in
            // glSetup.
            toWorldRect.setRight(toWorldRect.getRight() + paddedWidth)
            imageShape.setShape(toWorldRect, requested.transformation, requested.region)
            toWorldRect.recycle()

            // Limits the on-screen draw to the current crop area.
            val scissorRect = transformSettings.obtainCropRect(requested.transformation)
            glDisplayScissor.set(scissorRect, requested.region)
            scissorRect.recycle()

            glDisplayScissor.enable()
            GlUtils.prepareDrawing()
            imageShape.enable(shapeDrawProgram)
            shapeDrawProgram.setTexture(frameBufferTexture)
            imageShape.draw()
            imageShape.disable()

            // Overlays the partly drawn or last chunk, which is not yet merged into
            // frameBufferTexture.
            if (chunkProgress != 0f) {
                imageShape.enable(paintChunkDrawer.obtainProgram(chunkBufferTexture))
                imageShape.draw()
                imageShape.disable()
            }
            glDisplayScissor.disable()
        } finally {
            chunks.unlock()
        }

        // Schedules another frame so an interrupted chunk continues drawing.
        if (needPainting) {
            flagAsIncomplete()
            render()
        }

        glDisplayScissor.disable()
    }
    //endregion

    private lateinit var stageShape: StageShape
    private lateinit var glDrawScissor: GlScissor
    private lateinit var glDisplayScissor: GlScissor

    //region setter
    override fun onWorldTransformationChanged(showState: EditorShowState) {
        super.onWorldTransformationChanged(showState)
    }

    /**
     * Only the touch mapping is rebuilt here; texture sizes follow lazily in the next onDrawLayer.
     */
    override fun setImageRect(rect: Rect) {
        relativeImageContext = RelativeContext(rect)
        imageRect.set(rect)
        render()
    }

    override fun isRelativeToCrop() = false

    companion object {
        /**
         * Maximal pixels that can be processed (render) one after another
         */
        private var pixelBudgetLimit = 5000
        /**
         * Filled in glSetup and passed to drawChunk on every chunk draw.
         */
        private val permanentMatrix = Matrix2.permanent()
    }
    //endregion
}
