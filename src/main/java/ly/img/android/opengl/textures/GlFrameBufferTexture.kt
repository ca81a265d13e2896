package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.opengl.GLES20
import ly.img.android.opengl.GlRawTextureData
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.opengl.canvas.perThread
import programs.GlProgramShapeDraw

/**
 * A texture with a frame buffer to draw into. Drawing maps normalized y -1 to the first row, so
 * the first row holds the top of what is drawn, as in a bitmap.
 */
open class GlFrameBufferTexture @JvmOverloads constructor(width: Int = 1, height: Int = 1) : GlTexture() {

    var framebufferId = 0
        private set

    private var storageWidth = 0
    private var storageHeight = 0
    private val previousFrameBuffer = IntArray(1)
    private val previousViewport = IntArray(4)

    /**
     * The viewport while this buffer is bound by hand (not through [bind]).
     */
    val projection = Projection()

    init {
        setSize(width, height)
    }

    fun setSize(width: Int, height: Int) {
        this.width = width.coerceAtLeast(1)
        this.height = height.coerceAtLeast(1)
    }

    /**
     * Takes the size of [texture].
     */
    fun setSource(texture: GlTexture) = setSize(texture.width, texture.height)

    private fun prepareFrameBuffer() {
        val handle = obtainHandle()
        if (storageWidth != width || storageHeight != height) {
            GLES20.glBindTexture(target, handle)
            GLES20.glTexImage2D(target, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            storageWidth = width
            storageHeight = height
        }
        if (framebufferId == 0) {
            val names = IntArray(1)
            GLES20.glGenFramebuffers(1, names, 0)
            framebufferId = names[0]
            glNames.framebuffer = framebufferId
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, target, handle, 0)
        }
    }

    /**
     * Draws into this texture from now on, cleared to [clearColor] (ARGB) if [clear]; [unbind]
     * goes back to the buffer and viewport bound before.
     */
    fun bind(clear: Boolean, clearColor: Int) {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFrameBuffer, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
        prepareFrameBuffer()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId)
        GLES20.glViewport(0, 0, width, height)
        if (clear) {
            val previousClear = FloatArray(4)
            GLES20.glGetFloatv(GLES20.GL_COLOR_CLEAR_VALUE, previousClear, 0)
            GLES20.glClearColor(
                Color.red(clearColor) / 255f, Color.green(clearColor) / 255f,
                Color.blue(clearColor) / 255f, Color.alpha(clearColor) / 255f
            )
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glClearColor(previousClear[0], previousClear[1], previousClear[2], previousClear[3])
        }
    }

    fun unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFrameBuffer[0])
        GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3])
    }

    /**
     * Binds with a clear, runs [block] (printing what it throws) and unbinds.
     */
    inline fun renderAndCatchAndUnbind(block: () -> Unit) {
        bind(true, 0)
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            unbind()
        }
    }

    /**
     * Resizes to [width] x [height] and draws all of [texture] into it.
     */
    @JvmOverloads
    fun drawTexture(texture: GlTexture, width: Int = texture.width, height: Int = texture.height) {
        setSize(width, height)
        drawTexture(texture, RectF(0f, 0f, texture.width.toFloat(), texture.height.toFloat()))
    }

    /**
     * Draws the part [region] (in pixels of [texture]) of [texture] over the whole of this
     * texture, after a clear to [clearColor].
     */
    fun drawTexture(texture: GlTexture, region: RectF, clearColor: Int = 0) {
        val shape = copyShape.get()
        val w = texture.width.coerceAtLeast(1).toFloat()
        val h = texture.height.coerceAtLeast(1).toFloat()
        val l = region.left / w
        val t = region.top / h
        val r = region.right / w
        val b = region.bottom / h
        val coords = floatArrayOf(l, t, l, b, r, t, r, b)
        shape.updatePoints(StageShape.DEFAULT_VERTICES, coords, coords)
        val program = (if (texture.isExternalTexture) externalCopyProgram else copyProgram).get()
        bind(true, clearColor)
        try {
            shape.enable(program)
            program.setTexture(texture)
            shape.draw()
            shape.disable()
        } finally {
            unbind()
        }
    }

    /**
     * Reads the pixels, into [reuse] when it has this size.
     */
    @JvmOverloads
    fun readRawTextureData(reuse: GlRawTextureData? = null): GlRawTextureData =
        readRegion(0, 0, width, height, reuse)

    private fun readRegion(x: Int, y: Int, w: Int, h: Int, reuse: GlRawTextureData?): GlRawTextureData {
        val data = reuse?.takeIf { it.width == w && it.height == h } ?: GlRawTextureData(w, h)
        data.buffer.position(0)
        bind(false, 0)
        GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1)
        GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data.buffer)
        unbind()
        return data
    }

    fun toBitmap(): Bitmap = readRawTextureData().toBitmap()

    /**
     * The pixels of the given area, in buffer rows (first row first).
     */
    fun readBitmap(x: Int, y: Int, width: Int, height: Int): Bitmap =
        readRegion(x, y, width.coerceAtLeast(1), height.coerceAtLeast(1), null).toBitmap()

    override fun release() {
        if (framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, intArrayOf(framebufferId), 0)
            framebufferId = 0
            glNames.framebuffer = 0
        }
        storageWidth = 0
        storageHeight = 0
        super.release()
    }

    /**
     * Sets the viewport to a size and back, for drawing after binding [framebufferId] by hand.
     */
    inner class Projection {
        private val saved = IntArray(4)
        private var isSet = false

        fun setSize(width: Int, height: Int) {
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, saved, 0)
            isSet = true
            GLES20.glViewport(0, 0, width, height)
        }

        fun reset() {
            if (isSet) {
                isSet = false
                GLES20.glViewport(saved[0], saved[1], saved[2], saved[3])
            }
        }
    }

    companion object {
        // One per GL thread, since GL names belong to one context.
        private val copyShape = perThread { StageShape(false) }
        private val copyProgram = perThread { GlProgramShapeDraw() }
        private val externalCopyProgram = perThread { GlProgramShapeDraw(true) }

        @JvmStatic
        fun create(width: Int, height: Int) = GlFrameBufferTexture(width, height)
    }
}
