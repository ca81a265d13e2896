package ly.img.android.opengl.textures

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.egl.GlThread
import java.lang.ref.PhantomReference
import java.lang.ref.ReferenceQueue
import java.util.Collections

/**
 * A GL texture. Its name is made on first use; filter and wrap mode are applied whenever it is
 * (re)made or changed.
 */
abstract class GlTexture(val target: Int = GLES20.GL_TEXTURE_2D) : GlObject() {

    var width = 0
        protected set
    var height = 0
        protected set

    var textureHandle = 0
        private set

    /** The names to delete, also when the texture is dropped without [release]. */
    internal val glNames = GlNames(GlThread.currentGlThread())

    init {
        REFERENCES.add(NamesReference(this, glNames))
    }

    private var filter = GLES20.GL_LINEAR
    private var wrap = GLES20.GL_CLAMP_TO_EDGE

    /**
     * True for textures that need an external-image sampler (video frames).
     */
    val isExternalTexture: Boolean
        get() = target != GLES20.GL_TEXTURE_2D

    fun setFilter(filter: Int) = setFilterAndWrap(filter, wrap)

    fun setFilterAndWrap(filter: Int, wrap: Int) {
        this.filter = filter
        this.wrap = wrap
        if (textureHandle != 0) {
            GLES20.glBindTexture(target, textureHandle)
            applyParameters()
        }
    }

    private fun applyParameters() {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, filter)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, filter)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, wrap)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, wrap)
    }

    /**
     * The texture name, made and bound with its parameters if there is none yet.
     */
    protected fun obtainHandle(): Int {
        prepareUse()
        if (textureHandle == 0) {
            deleteDropped()
            val names = IntArray(1)
            GLES20.glGenTextures(1, names, 0)
            textureHandle = names[0]
            glNames.texture = textureHandle
            GLES20.glBindTexture(target, textureHandle)
            applyParameters()
            onHandleCreated()
        }
        return textureHandle
    }

    /**
     * Called with the new texture bound, to give it its storage.
     */
    protected open fun onHandleCreated() {}

    /**
     * Binds this texture to texture unit [unit] for sampling.
     */
    open fun bindTexture(unit: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(target, obtainHandle())
    }

    /**
     * Deletes the texture; a later use makes a new, empty one.
     */
    open fun release() {
        if (textureHandle != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureHandle), 0)
            textureHandle = 0
            glNames.texture = 0
        }
    }

    override fun onRelease() = release()

    /**
     * Deletes the names of a texture that was dropped unreleased, in the context of the GL thread
     * that made it.
     */
    internal class GlNames(private val thread: GlThread?) : Runnable {
        @Volatile
        var texture = 0
        @Volatile
        var framebuffer = 0

        override fun run() {
            val texture = texture
            val framebuffer = framebuffer
            if (texture == 0 && framebuffer == 0) return
            thread?.takeIf { it.isAlive }?.queueEvent {
                if (framebuffer != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
                if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
            }
        }
    }

    private class NamesReference(texture: GlTexture, val names: GlNames) : PhantomReference<GlTexture>(texture, DROPPED)

    companion object {
        private val DROPPED = ReferenceQueue<GlTexture>()
        private val REFERENCES: MutableSet<NamesReference> = Collections.synchronizedSet(HashSet())

        /** Gives back the names of textures collected since the last call. */
        private fun deleteDropped() {
            while (true) {
                val reference = DROPPED.poll() as? NamesReference ?: return
                REFERENCES.remove(reference)
                reference.names.run()
            }
        }

        private const val FALLBACK_MAX_SIZE = 4096
        @Volatile
        private var queriedMaxSize = 0

        /**
         * The largest texture side the GL allows, read from the current context once; 4096 while
         * no context answers.
         */
        @JvmStatic
        val maxSize: Int
            get() {
                if (queriedMaxSize <= 0) {
                    val value = IntArray(1)
                    GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0)
                    queriedMaxSize = value[0]
                }
                return queriedMaxSize.takeIf { it > 0 } ?: FALLBACK_MAX_SIZE
            }
    }
}
