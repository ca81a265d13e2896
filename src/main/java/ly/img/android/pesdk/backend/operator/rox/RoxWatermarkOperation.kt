package ly.img.android.pesdk.backend.operator.rox

import android.graphics.RectF
import android.opengl.GLES10
import geometry.CropRect
import common.ObjectPool3
import ly.img.android.opengl.egl.GlThread
import programs.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.constant.Corner
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.utils.ThreadUtils
import request.Request
import request.RenderRequest
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

open class RoxWatermarkOperation : RoxGlOperation() {
    /**
     * This is the [WatermarkSettings] instance of the [StateHandler].
     * @see stateHandler.obtainSettings
     */
    private val watermarkSettings: WatermarkSettings by lazy {
        stateHandler.obtainSettings(WatermarkSettings::class.java)
    }

    /**
     * This is the [TransformSettings] instance of the [StateHandler].
     * @see stateHandler.obtainSettings
     */
    private val transformSettings: TransformSettings by lazy {
        stateHandler.obtainSettings(TransformSettings::class.java)
    }

    /**
     * The OpenGL shape draw program.
     * @see GlProgramShapeDraw
     */
    private val shapeDrawProgram: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }

    /**
     * The texture object for the rendered watermark.
     * @see GlImageTexture
     */
    private val watermarkTexture: GlImageTexture by SetupInit { GlImageTexture.LINEAR() }

    /**
     * This rectangle instance is used to draw the watermark.
     * @see GlRect
     */
    private val watermarkRect: GlRect by SetupInit { GlRect() }

    /**
     * The framebuffer texture object.
     * @see GlFrameBufferTexture
     */
    private val frameBufferTexture: GlFrameBufferTexture by SetupInit {
        GlFrameBufferTexture().apply { setFilter(GLES10.GL_LINEAR) }
    }

    // The original size of the watermark
    private var watermarkSize: ImageSize? = null

    // Flag determining whether the watermark needs to be rebuilt
    private var needsRebuild = false

    // Flag determining whether the watermark bitmap has been loaded
    private var bitmapLoaded = false

    // Flag determining whether the watermark is currently loading
    private var loading = false

    // The previous width and height of the region
    private var previousWidth = -1F
    private var previousHeight = -1F

    // The background thread to render the watermark
    private val rendererThread: ThreadUtils.Task =
        object : ThreadUtils.Task("WatermarkRenderer${System.identityHashCode(this@RoxWatermarkOperation)}") {
            override fun run() {
                val image = watermarkSettings.image ?: run { loading = false; return }
                // The native image size is read once and cached until reset() or glSetup() clears
                // it.
                val size = watermarkSize ?: image.size.also { watermarkSize = it }
                val aspectRatio = size.aspectRatio

                // We use the smallest region (width/height) to calculate the size
                val longerSide = watermarkSettings.getSize() * min(previousWidth, previousHeight)

                // Example: sizeValue 0.2 on a 1000×800 region gives longerSide = 160. Aspect 2 gives
                // 160×80 and aspect 0.5 gives 80×160, so the longer side always equals it.
                val watermarkWidth: Float
                val watermarkHeight: Float

                // Calculate the fitting size of the watermark
                if (aspectRatio > 1F) {
                    watermarkWidth = longerSide
                    watermarkHeight = longerSide / aspectRatio
                } else {
                    watermarkHeight = longerSide
                    watermarkWidth = aspectRatio * longerSide
                }

                val bitmap = image.getBitmap(
                    watermarkWidth.roundToInt(),
                    watermarkHeight.roundToInt(),
                    true
                )

                if (bitmap != null) {
                    // Only a GL thread may upload directly. Any other thread hands the bitmap over
                    // asynchronously.
                    if (Thread.currentThread() is GlThread) {
                        watermarkTexture.setBitmap(bitmap)
                    } else {
                        watermarkTexture.setBitmapAsync(bitmap)
                    }

                    bitmapLoaded = true
                    flagAsDirty()
                }

                // This is cleared even when no bitmap came back, so a later frame can start a new
                // build.
                loading = false
            }
        }

    // The estimated memory factor of the watermark technique
    private val estimatedMemoryFactor = 3F / 2F

    /**
     * Determines whether the region has changed. The check uses a threshold
     * so that small differences do not trigger a reload of the watermark.
     */
    private fun hasRegionChanged(region: CropRect): Boolean {
        // A value of -1 means nothing has been built yet. After that, a side must change by at
        // least MIN_CHANGE_THRESHOLD (128) before a rebuild starts. Smaller changes keep the old
        // bitmap.
        return previousWidth == -1F || previousHeight == -1F ||
                abs(region.width - previousWidth) >= MIN_CHANGE_THRESHOLD ||
                abs(region.height - previousHeight) >= MIN_CHANGE_THRESHOLD
    }

    /**
     * Calculates the destination [CropRect] for the loaded [watermarkTexture] using the
     * current [watermarkSettings].
     */
    private fun computeWatermarkRect(region: CropRect): CropRect {
        // We use the smallest region (width/height) to calculate the size
        val minSize = minOf(region.width, region.height)
        // Inset and size both scale with the shorter side. For example, insetValue 0.05 with
        // minSize 800 gives a 40 px offset.
        val alignmentOffset = watermarkSettings.getInset() * minSize
        val watermarkWidth = watermarkSettings.getSize() * minSize.toDouble()
        // Equal width and height make a square bound with side sizeValue × minSize, the same longer
        // side the renderer thread uses.
        val watermarkHeight = watermarkWidth
        // If watermarkSize is not cached yet, the size of the uploaded texture is used.
        val nativeWidth = watermarkSize?.width?.toDouble() ?: watermarkTexture.width.toDouble()
        val nativeHeight = watermarkSize?.height?.toDouble() ?: watermarkTexture.height.toDouble()
        val watermarkRect = CropRect.generateCenteredRect(
            nativeWidth,
            nativeHeight,
            watermarkWidth,
            watermarkHeight
        )

        val corner: Corner?
        val alignmentLeft: Float
        val alignmentTop: Float

        // Depending on the alignment corner, we need to change the watermark position
        when (watermarkSettings.alignment) {
            WatermarkSettings.Alignment.TOP_LEFT -> {
                corner = Corner.TOP_LEFT
                alignmentLeft = region.left + alignmentOffset
                alignmentTop = region.top + alignmentOffset
            }
            WatermarkSettings.Alignment.TOP_RIGHT -> {
                corner = Corner.TOP_RIGHT
                alignmentLeft = region.right - alignmentOffset
                alignmentTop = region.top + alignmentOffset
            }
            WatermarkSettings.Alignment.BOTTOM_LEFT -> {
                corner = Corner.BOTTOM_LEFT
                alignmentLeft = region.left + alignmentOffset
                alignmentTop = region.bottom - alignmentOffset
            }
            WatermarkSettings.Alignment.BOTTOM_RIGHT -> {
                corner = Corner.BOTTOM_RIGHT
                alignmentLeft = region.right - alignmentOffset
                alignmentTop = region.bottom - alignmentOffset
            }
            WatermarkSettings.Alignment.CENTER -> {
                // CENTER has no corner, so the rect is placed at the region's centre.
                corner = null
                alignmentLeft = region.centerX()
                alignmentTop = region.centerY()
            }
        }

        watermarkRect.alignTo(corner, alignmentLeft, alignmentTop)

        return watermarkRect
    }

    /**
     * Request a rebuild of the watermark.
     */
    fun requestRebuild() {
        needsRebuild = true
        flagAsDirty()
    }

    /**
     * Reset internal states of the technique.
     */
    fun reset() {
        // Clearing watermarkSize makes the next build read the image size again.
        bitmapLoaded = false
        watermarkSize = null
        requestRebuild()
    }

    /**
     * Invalidate this render technique.
     */
    fun invalidate() {
        flagAsDirty()
    }

    override fun glSetup(): Boolean {
        bitmapLoaded = false
        loading = false

        // With -1 sentinels, the first frame after setup always triggers a build.
        previousWidth = -1F
        previousHeight = -1F

        watermarkSize = null

        return true
    }

    override fun doOperation(requested: RenderRequest): GlTexture {
        val objectPool = ObjectPool3.obtain()

        val request = Request.POOL.obtain(requested)
        var texture = requestSourceAsTexture(request)
        // The request is only needed to fetch the source texture, so it is recycled right away.
        request.recycle()

        // If we do not have a watermark specified, skip the technique
        if (watermarkSettings.image == null) {
            // Every early return recycles the pool so the tracked rects are released.
            objectPool.recycle()
            return texture
        }

        val region = transformSettings.obtainCropRect(requested.transformation)

        objectPool.trackedObjects().add(region)
        objectPool.attach(region)


        val width = region.width
        val height = region.height

        // Rebuild the watermark
        if (!loading && (needsRebuild || hasRegionChanged(region))) {
            // This is set before the build starts, so frames arriving while it runs do not start a
            // second one.
            loading = true
            needsRebuild = false

            // The renderer thread reads these fields to size the bitmap, so they must be stored
            // before it runs.
            previousWidth = width
            previousHeight = height

            // Preview frames build in the background. Otherwise the build runs synchronously on
            // this thread, so the result already has the bitmap.
            if (requested.isPreviewMode) rendererThread.runInBackground()
            else rendererThread.run()
        }

        // Mark the result as incomplete until the watermark has been loaded
        if (!bitmapLoaded) {
            // Until the bitmap exists, the source is returned unchanged and the frame is marked
            // incomplete.
            flagAsIncomplete()
            objectPool.recycle()
            return texture
        }

        val requestedRegion = requested.region
        val watermarkRect = computeWatermarkRect(region)

        objectPool.trackedObjects().add(watermarkRect)
        objectPool.attach(watermarkRect)

        // We do not need to render the watermark if it is outside of the requested area
        if (!RectF.intersects(requestedRegion, watermarkRect)) {
            // If the watermark lies wholly outside the requested area, the source passes through
            // untouched.
            objectPool.recycle()
            return texture
        }

        this.watermarkRect.setShape(watermarkRect, viewRegion = requestedRegion)

        // The source is drawn into the framebuffer first, so the watermark lands on top of it.
        frameBufferTexture.drawTexture(texture)

        try {
            frameBufferTexture.bind(false, 0)

            val watermarkRect = this.watermarkRect

            watermarkRect.enable(shapeDrawProgram)
            shapeDrawProgram.setTexture(watermarkTexture)
            watermarkRect.draw()
            watermarkRect.disable()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // end() runs even if drawing throws. In that case the framebuffer is still returned.
            frameBufferTexture.unbind()
        }

        texture = frameBufferTexture

        objectPool.recycle()

        return texture
    }

    /**
     * Reports 1.5 as the memory factor for this operation.
     */
    override val estimatedMemoryConsumptionFactor: Float get() {
        return estimatedMemoryFactor
    }

    companion object {
        /**
         * Minimum change a region must reach before triggering
         * a watermark reload.
         */
        @JvmField
        var MIN_CHANGE_THRESHOLD = 128L
    }
}
