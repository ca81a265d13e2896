/*
 * Implements one render step that belongs to two linked chains, one for preview and one for
 * export. It produces output on demand by pulling its input from its predecessor in the active
 * chain. render(previewMode) jumps to the tail of the chain. The tail's render(request) runs setup
 * once and then either calls doOperation, which requests the source from the predecessor and so
 * recurses backward, or copies a cached preview result. onRelease resets the dirty and setup
 * flags, so the next render sets up and computes again.
 */
package ly.img.android.pesdk.backend.operator.rox

import android.graphics.Bitmap
import android.util.Log
import ly.img.android.AppContext
import ly.img.android.opengl.canvas.BaseLayer
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner
import request.MutableRequest
import request.MutableResult
import request.ReadOnlyResult
import request.Request
import request.RenderRequest
import request.RequestResult
import kotlin.math.max
import kotlin.reflect.KProperty

abstract class RoxOperation : BaseLayer(), StateHandlerOwner {
    override lateinit var stateHandler: StateHandler
    override fun bindStateHandler(stateHandler: StateHandler) = super.bindStateHandler(stateHandler)

    protected val uiDensity = AppContext.getContext().resources.displayMetrics.density
    protected var canCache = true
        get() {
            // Caching holds only while every preview predecessor can cache too.
            return field && (prevOperation?.canCache ?: true)
        }
    /**
     * Set by flagAsDirty and onRelease and cleared when render runs doOperation; while true, the
     * cache is not used.
     */
    protected var isDirty = true
    /**
     * While true, the next render initializes every SetupInit block and then calls setup().
     */
    protected var needSetup = true
        private set(value) {
            field = value
        }
    /**
     * Pooled output and request of the last cached preview render; isDirtyFor compares
     * cachedRequest with the new request to decide whether the cache can be reused.
     */
    protected var cache: RequestResult = RequestResult.POOL.obtain()
    protected var cachedRequest: Request = Request.POOL.obtain()
    private val sourceTextureId = -1

    open fun flagAsDirty() {
        isDirty = true
        callback?.onChanged(this@RoxOperation)
    }

    /**
     * Largest estimatedMemoryConsumptionFactor over this operation and all its preview
     * predecessors; for example, factors 1.0, 2.5 and 1.5 along the chain give 2.5.
     */
    protected val necessaryMemory: Float
        get() {
            var f = 0f
            var operation: RoxOperation? = this
            do {
                f = max(f, operation!!.estimatedMemoryConsumptionFactor)
                operation = operation.prevOperation
            } while (operation != null)

            return f
        }

    protected abstract val estimatedMemoryConsumptionFactor: Float

    /**
     * The cache is reused only in preview mode, with caching allowed, nothing flagged dirty, a
     * non-empty cache and an equal request; a preview predecessor that is dirty for the same
     * request also forces a re-render.
     */
    protected open fun isDirtyFor(requested: RenderRequest): Boolean {
        return !canCache
                || isDirty
                || !requested.isPreviewMode
                || cache.isEmpty()
                || cachedRequest != requested
                || prevOperation?.isDirtyFor(requested) ?: false
    }

    private var callback: OperationCallback? = null

    fun setCallback(callback: OperationCallback) {
        this.callback = callback
    }

    override fun onRelease() {
        needSetup = true
        isDirty = true
    }

    /**
     * Follows nextOperation links until one is null and returns that tail; lastAtExport does the
     * same on the export chain.
     */
    fun last(): RoxOperation {
        var result: RoxOperation = this
        while (true) {
            result = result.nextOperation ?: return result
        }
    }

    fun lastAtExport(): RoxOperation {
        var result: RoxOperation = this
        while (true) {
            result = result.nextExportOperation ?: return result
        }
    }

    private var prevOperation: RoxOperation? = null
    /**
     * Setting a successor also sets its back link to this operation, which requestSourceAnswer
     * follows to find the source.
     */
    var nextOperation: RoxOperation? = null
        set(value) {
            value?.prevOperation = this
            field = value
        }
    private var prevExportOperation: RoxOperation? = null
    var nextExportOperation: RoxOperation? = null
        set(value) {
            value?.prevExportOperation = this
            field = value
        }

    /**
     * Renders the predecessor from the chain that matches the request's mode, using the same
     * request, so the call recurses back to the start of the chain; if that predecessor is
     * missing, it logs and then uses the preview predecessor.
     */
    protected open fun requestSourceAnswer(requestI: MutableRequest): ReadOnlyResult {
        val d = requestI.request
        val prevOp = if (d.isPreviewMode) prevOperation else prevExportOperation
        val result =
            prevOp?.render(d)?.getResult() ?: run {
                Log.e("Error", "Missing previous operation for \"" + this@RoxOperation::class.java.simpleName + "\", please specify a start operation e.g. a loader or a content generator")
                prevOperation!!.render(d).getResult()
            }
        return result
    }

    /**
     * The pooled result is recycled once the bitmap is taken; the texture variants below follow
     * the same pattern.
     */
    open fun requestSourceAsBitmap(requestI: MutableRequest): Bitmap {
        val f = requestSourceAnswer(requestI)
        val bitmap = f.getBitmap()
        f.recycle()
        return bitmap
    }

    open fun requestSourceAsTexture(requestI: MutableRequest): GlTexture {
        val f = requestSourceAnswer(requestI)
        val t = f.getTexture()
        f.recycle()
        return t
    }

    /**
     * Returns null unless the source result is complete, whereas the OrNull variant accepts any
     * state except None.
     */
    open fun requestSourceAsTextureIfDone(requestI: MutableRequest): GlTexture? {
        val f = requestSourceAnswer(requestI)
        val t = if (f.isComplete) f.getTexture() else null
        f.recycle()
        return t
    }

    open fun requestSourceAsTextureOrNull(requestI: MutableRequest): GlTexture? {
        val f = requestSourceAnswer(requestI)
        val t = if (f.getState() != ReadOnlyResult.ResultState.None) f.getTexture() else null
        f.recycle()
        return t
    }

    fun sourceTextureAsRequested(dependOn: RenderRequest): GlTexture {
        val appendRequest = Request.POOL.obtain(dependOn)
        val sourceTexture = requestSourceAsTexture(appendRequest)
        appendRequest.recycle()
        return sourceTexture
    }

    protected fun sourceTextureAsRequestedOrNull(dependOn: RenderRequest): GlTexture? {
        // Checks for a predecessor first, so the start of a chain gets null instead of reaching
        // the error path in requestSourceAnswer.
        return if (hasPrevOperation(!dependOn.isPreviewMode)) {
            val appendRequest = Request.POOL.obtain(dependOn)
            val sourceTexture = requestSourceAsTextureOrNull(appendRequest)
            appendRequest.recycle()
            sourceTexture
        } else null

    }

    protected fun hasPrevOperation(export: Boolean): Boolean {
        return (!export && prevOperation != null) || (export && prevExportOperation != null)
    }

    /**
     * The block can adjust the derived request before the source is pulled with it.
     */
    fun requestSourceAsTexture(dependOn: RenderRequest, block: MutableRequest.() -> Unit): GlTexture {
        val appendRequest = Request.POOL.obtain(dependOn)
        block(appendRequest)
        val sourceTextureAsRequested = requestSourceAsTexture(appendRequest)
        appendRequest.recycle()
        return sourceTextureAsRequested
    }

    /**
     * When this operation has a successor in the chosen mode, the call goes to the tail, which
     * takes the else branch: it builds a fresh request with the mode set and recycles the result.
     */
    fun render(previewMode: Boolean) {
        val nextOp = if (previewMode) nextOperation else nextExportOperation
        if (nextOp != null) {
            (if (previewMode) this.last() else this.lastAtExport()).render(previewMode)
        } else {
            val request = Request.POOL.obtain()
            request.setPreviewMode(previewMode)
            val result = render(request)
            result.recycle()
            request.recycle()
        }
    }

    /**
     * Returns a pooled result that the caller must recycle.
     */
    protected open fun render(requested: RenderRequest): MutableResult {
        if (needSetup) {
            needSetup = false
            setupBlocks.forEach {
                it.initialize()
            }
            setup()
        }

        val o = RequestResult.POOL.obtain()
        val c = o
        if (isDirtyFor(requested)) {
            isDirty = false
            doOperation(requested, c)
            // Only preview output is cached, because isDirtyFor always reports export requests as
            // dirty.
            if (canCache && requested.isPreviewMode) {
                cache.copyFrom(c)
                cachedRequest.copyFrom(requested)
            }
        } else {
            c.copyFrom(cache)
        }
        return o
    }

    protected abstract fun doOperation(requested: RenderRequest, result: MutableResult)
    protected abstract fun setup()

    open fun onOperatorReleased() { }

    // Placeholder value of a SetupInit until its initializer has run during setup.
    object NotSetMarker

    /**
     * Holds a value that is built during setup instead of at construction: each instance adds
     * itself to setupBlocks, and render initializes all of them before setup().
     */
    protected inner class SetupInit<T>(private val initializer: () -> T) {
        private var value: Any? = NotSetMarker

        init {
            this@RoxOperation.setupBlocks.add(this)
        }

        @Suppress("UNCHECKED_CAST")
        fun get(): T {
            return value as T
        }

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return get()
        }

        fun initialize() {
            value = initializer()
        }

        override fun toString(): String {
            return get().toString()
        }
    }
    private val setupBlocks = mutableListOf<SetupInit<*>>()

    interface OperationCallback {
        fun onChanged(operation: RoxOperation)
    }

    /**
     * Set by RoxOperator from its headless flag.
     */
    var isHeadlessRendered = false
}
