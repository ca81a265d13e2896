package ly.img.android.opengl.canvas

import android.opengl.GLES20
import programs.GlProgram
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Four corners drawn as a triangle strip: positions in normalized device coordinates, the texture
 * coordinates of the drawn image and the texture coordinates of the background under each corner.
 * A static shape keeps its data in a buffer that is written once.
 */
open class LayerShape(vertices: FloatArray, private val isStatic: Boolean) : GlObject() {

    private val data: FloatBuffer = ByteBuffer.allocateDirect(VERTEX_COUNT * 6 * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer()
    private var bufferHandle = 0
    private var isDirty = true
    private var enabledProgram: GlProgram? = null
    private val enabledAttributes = IntArray(3) { -1 }

    init {
        updatePoints(vertices, UNIT_COORDINATES, UNIT_COORDINATES)
    }

    /**
     * Sets the corner positions, the image texture coordinates and the background texture
     * coordinates, two values per corner each.
     */
    fun updatePoints(vertices: FloatArray, textureCoordinates: FloatArray, backgroundCoordinates: FloatArray) {
        data.position(0)
        data.put(vertices, 0, 8)
        data.put(textureCoordinates, 0, 8)
        data.put(backgroundCoordinates, 0, 8)
        isDirty = true
    }

    protected fun updateVertices(vertices: FloatArray) {
        data.position(0)
        data.put(vertices, 0, 8)
        isDirty = true
    }

    protected fun updateBackgroundCoordinates(coordinates: FloatArray) {
        data.position(16)
        data.put(coordinates, 0, 8)
        isDirty = true
    }

    /**
     * Uses [program] and feeds it this shape.
     */
    fun enable(program: GlProgram) {
        program.use()
        enabledProgram = program
        prepare()
    }

    /**
     * Binds the shape data to the attributes of the enabled program.
     */
    fun prepare() {
        val program = enabledProgram ?: return
        prepareUse()
        if (bufferHandle == 0) {
            val names = IntArray(1)
            GLES20.glGenBuffers(1, names, 0)
            bufferHandle = names[0]
            isDirty = true
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferHandle)
        if (isDirty) {
            data.position(0)
            GLES20.glBufferData(
                GLES20.GL_ARRAY_BUFFER, data.capacity() * 4, data,
                if (isStatic) GLES20.GL_STATIC_DRAW else GLES20.GL_DYNAMIC_DRAW
            )
            isDirty = false
        }
        ATTRIBUTES.forEachIndexed { index, name ->
            val location = program.attributeLocation(name)
            enabledAttributes[index] = location
            if (location >= 0) {
                GLES20.glEnableVertexAttribArray(location)
                GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, index * 8 * 4)
            }
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    fun draw() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT)
    }

    fun disable() {
        enabledAttributes.forEachIndexed { index, location ->
            if (location >= 0) GLES20.glDisableVertexAttribArray(location)
            enabledAttributes[index] = -1
        }
        enabledProgram = null
    }

    override fun onRelease() {
        if (bufferHandle != 0) {
            GLES20.glDeleteBuffers(1, intArrayOf(bufferHandle), 0)
            bufferHandle = 0
        }
        isDirty = true
    }

    companion object {
        private const val VERTEX_COUNT = 4
        /** Attribute names, in the order of the data blocks. */
        val ATTRIBUTES = arrayOf("a_position", "a_texCoord", "a_backgroundCoord")
        /** Texture coordinates of the corners in strip order: (0,0), (0,1), (1,0), (1,1). */
        val UNIT_COORDINATES = floatArrayOf(0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f)
    }
}
