/*
 * Drives an export one chunk per render pass. While the save state reports an export, each
 * doOperation call creates or reuses the saver stored on the save state and lets it do one chunk
 * of work. It draws any texture the saver returns into the preview, then either finishes the
 * export or flags itself dirty to be called again. When no export is running, it returns the
 * full-stage source at non-preview quality. Companion counters are shared by all instances and
 * decide, with the editor's resume state, whether the saver runs at low priority.
 */
package ly.img.android.pesdk.backend.operator.rox

import androidx.annotation.Keep
import geometry.CropRect
import common.ObjectPool3
import java.util.concurrent.atomic.AtomicInteger
import programs.GlProgramShapeDraw
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.PngRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.utils.ThreadUtils
import request.Request
import request.RenderRequest

/**
 * Operation that exports the pipeline result through a saver while an export is running.
 */
@Keep
open class RoxSaveOperation : RoxGlOperation() {

    /**
     * These states are fetched from stateHandler on first access and then kept for the life of the
     * operation.
     */
    private val loadState: LoadState by lazy { stateHandler.obtainSettings(LoadState::class.java) }
    private val showState: EditorShowState by lazy { (stateHandler.obtainSettings(EditorShowState::class.java)) }
    private val saveState: EditorSaveState by lazy { stateHandler.obtainSettings(EditorSaveState::class.java) }
    private val saveSettings: SaveSettings by lazy { stateHandler.obtainSettings(SaveSettings::class.java) }

    /**
     * This is true from the first exporting pass until the saver reports finished, and it guards
     * the paired acquire and release of background encoding.
     */
    private var isStarted = false
    private val editorSaveState: EditorSaveState by lazy {
        stateHandler.obtainSettings(EditorSaveState::class.java)
    }

    /**
     * Creates the saver for the current image or video export, if none exists yet.
     */
    private fun initSaver() {
        // An existing saver is kept, so repeated calls during one export never replace it.
        if (saveState.saver != null) return

        val saver: AbstractRoxSaver
        val sourceType = loadState.sourceType

        when (sourceType) {
            LoadState.LoadStatus.VIDEO -> {
                // Falls back to the PNG saver if the video saver cannot be created
                saver = try {
                    // The video saver is looked up by name and built reflectively through a
                    // constructor that takes this operation. Any exception, such as a missing
                    // class or constructor, is caught.
                    Class.forName("ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo")
                        .getConstructor(RoxSaveOperation::class.java)
                        .newInstance(this) as AbstractRoxSaver
                } catch (e: Exception) {
                    PngRoxSaver(this)
                }
            }
            else -> {
                // Image sources only support JPEG and PNG; any other resolved format throws.
                val resolveOutputFormat = editorSaveState.resolveOutputFormat()
                saver = when (resolveOutputFormat) {
                    ExportFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
                    ExportFormat.IMAGE_PNG -> PngRoxSaver(this)
                    else -> throw RuntimeException("Can not save unknown format")
                }
            }
        }

        saveState.saver = saver
    }

    private var memoryConsumptionFactor = 0f

    /**
     * This reports memoryConsumptionFactor, which stays 0f in this class.
     */
    override val estimatedMemoryConsumptionFactor: Float get() {
        return memoryConsumptionFactor
    }

    private var contextLost = false
    override fun onRelease() {
        super.onRelease()
        // Marks the GL context as gone, so the next doOperation tells the saver to rebuild its GL
        // state.
        contextLost = true
    }

    override fun onRebound() {
        super.onRebound()
    }

    override fun doOperation(requested: RenderRequest): GlTexture? {
        if (contextLost) {
            // The flag is cleared first, so each loss triggers one notification. If no saver
            // exists yet, nothing is notified.
            contextLost = false
            saveState.saver?.onGlContextCreated()
        }

        if (editorSaveState.isExporting()) {
            // isStarted makes acquireBackgroundEncoding run once per export so it pairs with the single
            // release on finish; headless rendering skips both.
            if (!isStarted) {
                isStarted = true
                if (!isHeadlessRendered) {
                    acquireBackgroundEncoding()
                }
                initSaver()
            }
            val saver: AbstractRoxSaver = saveState.saver
                ?: throw RuntimeException("Export Saver lost")

            // Low priority needs all three conditions. For example, with the editor paused, one
            // low-priority acquire and one running encoding, this is true; with the editor
            // resumed, it is false.
            saver.lowPriority = (
                !showState.isResumed
                        && instancedForceLowPriority.get() > 0
                        && backgroundTaskCount.get() > 0
            )
            // Each pass does only one slice of the export, and the saver may return a texture to
            // show as progress.
            val aTexture = saver.doAChunkOfWork()
            if (aTexture != null) {
                showTextureInPreview(aTexture)
            }

            if (saver.isFinished) {
                // Order matters here: callbacks and finishExport run before the thread is released
                // and the saver cleared, so the next export starts with a fresh saver.
                // The first commit called saveSettings.editorType?.onFinished() here; no such hook exists.
                editorSaveState.finishExport()

                if (isStarted) {
                    isStarted = false
                    if (!isHeadlessRendered) {
                        releaseBackgroundEncoding()
                    }
                }
                saveState.saver = null
            } else {
                // Requests another render pass so the saver is called again and the export
                // continues.
                flagAsDirty()
            }
        } else {
            // A pooled copy of the request is set to full quality and to the whole stage region,
            // from 0,0 to the stage width and height. It is recycled once the source texture has
            // been obtained.
            val sourceRequest = Request.POOL.obtain(requested)
            sourceRequest.setPreviewMode(false)
            val rect = CropRect.obtain(0, 0, showState.getStageWidth(), showState.getStageHeight())
            sourceRequest.applyRegion(rect)
            val texture = requestSourceAsTexture(sourceRequest)
            sourceRequest.recycle()
            return texture
        }

        // During an export this operation passes no texture on down the pipeline.
        return null
    }


    private val screenShape: GlRect by SetupInit { GlRect() }
    private val drawToScreenProgram: GlProgramShapeDraw by SetupInit { GlProgramShapeDraw() }


    /**
     * Does nothing when there is no preview view. Otherwise it draws the texture with screenShape
     * and drawToScreenProgram.
     */
    protected fun showTextureInPreview(texture: GlTexture, destination: CropRect? = null) {
        if (showState.getPreviewView() != null) {
            if (destination == null) {
                // Both rects are registered with this pooled object, so recycling it after
                // setShape releases them together.
                val transformedRegion = ObjectPool3.obtain()

                val transformedCropRect: CropRect = showState.transformedCropRectNew
                transformedRegion.trackedObjects().add(transformedCropRect)
                transformedRegion.attach(transformedCropRect)
                // The draw area is a rect of the crop's width and height, centred within the stage
                // size.
                val generateCenteredRect: CropRect = CropRect.generateCenteredRect(
                    transformedCropRect.getWidth(),
                    transformedCropRect.getHeight(),
                    showState.getStageWidth(),
                    showState.getStageHeight()
                )
                transformedRegion.trackedObjects().add(generateCenteredRect)
                transformedRegion.attach(generateCenteredRect)
                generateCenteredRect.flipVertical()
                screenShape.setShape(generateCenteredRect)
                transformedRegion.recycle()
            }
            // The program is enabled on the shape, then the texture is set, then the shape is
            // prepared and drawn, in that order.
            screenShape.enable(drawToScreenProgram)
            drawToScreenProgram.setTexture(texture)
            screenShape.prepare()
            screenShape.draw()
        }
    }

    /**
     * This does no setup work here and always reports success.
     */
    override fun glSetup(): Boolean {
        return true
    }

    companion object {
        /**
         * These are process-wide counters shared by every instance. Acquire and release calls must
         * pair up, or the counts stay raised.
         */
        private val instancedForceLowPriority = AtomicInteger(0)
        private val backgroundTaskCount = AtomicInteger(0)

        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskCount.incrementAndGet()
        }

        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean {
            // This is true while at least one acquire has no matching release.
            return backgroundTaskCount.get() > 0
        }

        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskCount.decrementAndGet()
        }

        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            // This only takes effect while a background encoding is also counted and the editor is
            // not resumed.
            instancedForceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }
    }
}
