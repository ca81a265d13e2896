package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.RectF
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.utils.ThreadUtils
import programs.GlProgramShapeDraw
import kotlin.math.roundToInt

/**
 * The source image of the render chain, drawn region by region at the size asked. A small copy
 * of the whole image is decoded first; a preview region is decoded in the background (meanwhile
 * the small copy stands in), an export region at once.
 */
class GlTileTexture : GlImageTexture() {
    @Volatile
    private var source: ImageSource? = null
    private var onChanged: (() -> Unit)? = null

    private val previewTexture = GlImageTexture.LINEAR()
    @Volatile
    private var previewBitmap: Bitmap? = null
    private var previewUploaded = false

    private val shape by lazy { GlRect() }
    private val program by lazy { GlProgramShapeDraw() }

    private val wantedRegion = RectF()
    private var wantedWidth = 0
    private var wantedHeight = 0
    private val loadedRegion = RectF()
    private var loadedWidth = 0
    private var loadedHeight = 0
    @Volatile
    private var loadedBitmap: Bitmap? = null
    private var loadedUploaded = false

    /**
     * True once the small copy of the whole image is decoded.
     */
    val isReady: Boolean
        get() = previewBitmap != null

    /**
     * Called (on a worker thread) when a decode finished and a new frame would show more.
     */
    fun setOnChanged(listener: () -> Unit) {
        onChanged = listener
    }

    /**
     * Shows [source] from now on; with [synchronous] its small copy is decoded before this returns.
     */
    fun setSource(source: ImageSource, synchronous: Boolean) {
        this.source = source
        previewBitmap = null
        loadedBitmap = null
        if (synchronous) previewTask.run() else previewTask.runInBackground()
    }

    /**
     * Draws [region] (in image pixels) of the image over the whole of [target]; outside the image
     * it stays clear. False if it could not be drawn in full quality yet.
     */
    fun drawRegion(region: RectF, target: GlFrameBufferTexture, preview: Boolean): Boolean {
        val source = source ?: return false
        val width = target.width
        val height = target.height
        if (!preview) {
            val bitmap = decode(source, region, width, height) ?: return false
            setBitmap(bitmap)
            loadedUploaded = false
            draw(this, visiblePart(source, region), target, region)
            return true
        }
        val loaded = loadedBitmap
        if (loaded != null && loadedRegion == RectF(region) && loadedWidth == width && loadedHeight == height) {
            if (!loadedUploaded) {
                setBitmap(loaded)
                loadedUploaded = true
            }
            draw(this, visiblePart(source, region), target, region)
            return true
        }
        val small = previewBitmap
        if (small != null) {
            if (!previewUploaded) {
                previewTexture.setBitmap(small)
                previewUploaded = true
            }
            val size = source.size
            draw(previewTexture, RectF(0f, 0f, size.width.toFloat(), size.height.toFloat()), target, region)
        } else {
            target.renderAndCatchAndUnbind { }
        }
        synchronized(wantedRegion) {
            wantedRegion.set(region)
            wantedWidth = width
            wantedHeight = height
        }
        regionTask.runInBackground()
        return false
    }

    /**
     * Draws [texture], which shows the image part [textureArea], onto [target], which shows the
     * image part [targetArea].
     */
    private fun draw(texture: GlTexture, textureArea: RectF, target: GlFrameBufferTexture, targetArea: RectF) {
        target.bind(true, 0)
        try {
            shape.setShape(textureArea, null, targetArea)
            shape.enable(program)
            program.setTexture(texture)
            shape.draw()
            shape.disable()
        } finally {
            target.unbind()
        }
    }

    private fun visiblePart(source: ImageSource, region: RectF) = RectF(region).also {
        it.intersect(0f, 0f, source.size.width.toFloat(), source.size.height.toFloat())
    }

    /**
     * The part of [region] inside the image, at [width] x [height] for the whole region.
     */
    private fun decode(source: ImageSource, region: RectF, width: Int, height: Int): Bitmap? {
        val size = source.size
        if (size.width <= 0 || size.height <= 0 || region.isEmpty) return null
        val scaleX = width / region.width()
        val scaleY = height / region.height()
        val bounds = RectF(0f, 0f, size.width * scaleX, size.height * scaleY)
        val part = RectF(region.left * scaleX, region.top * scaleY, region.right * scaleX, region.bottom * scaleY)
        if (!part.intersect(bounds)) return null
        return source.getBitmap(bounds, part)
    }

    private val previewTask = object : ThreadUtils.Task("GlTileTexture preview") {
        override fun run() {
            val source = source ?: return
            val bitmap = source.getBitmap(PREVIEW_SIZE, PREVIEW_SIZE, true) ?: return
            if (source === this@GlTileTexture.source) {
                previewUploaded = false
                previewBitmap = bitmap
                onChanged?.invoke()
            }
        }
    }

    private val regionTask = object : ThreadUtils.Task("GlTileTexture region") {
        override fun run() {
            val source = source ?: return
            val region: RectF
            val width: Int
            val height: Int
            synchronized(wantedRegion) {
                region = RectF(wantedRegion)
                width = wantedWidth
                height = wantedHeight
            }
            val bitmap = decode(source, region, width, height) ?: return
            if (source === this@GlTileTexture.source) {
                loadedRegion.set(region)
                loadedWidth = width
                loadedHeight = height
                loadedUploaded = false
                loadedBitmap = bitmap
                onChanged?.invoke()
            }
        }
    }

    override fun release() {
        previewTexture.release()
        previewUploaded = false
        loadedUploaded = false
        super.release()
    }

    companion object {
        private const val PREVIEW_SIZE = 512
    }
}
