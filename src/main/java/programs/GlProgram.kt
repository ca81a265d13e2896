/*
 * Compiles and links its two GLSL sources the first time use() runs, then caches attribute and
 * uniform locations by name. It hands texture units out in order as samplers are set. A draw goes
 * use() or prepare(), then the subclass's uniform setters, then draw(). draw() renders the
 * thread's full-frame shape and disables it. onRelease deletes the program, so a later use() links
 * it again.
 */
package programs

import android.opengl.GLES20
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.opengl.canvas.perThread
import ly.img.android.opengl.textures.GlTexture

/**
 * A shader program. Shapes feed it the attributes a_position, a_texCoord and a_backgroundCoord;
 * the setters of subclasses write uniforms of the program in use, so they follow [use] (or a
 * shape's enable).
 */
abstract class GlProgram(private val vertexShader: String, private val fragmentShader: String) : GlObject() {

    /**
     * 0 means not yet linked. use() links on demand, and onRelease sets it back to 0.
     */
    private var programHandle = 0
    /**
     * Attribute keys get an "attribute " prefix, so an attribute and a uniform of the same name
     * don't share a cached location.
     */
    private val locations = HashMap<String, Int>()
    /**
     * Reset by each use(), so the first sampler set after it gets unit 0 and the second unit 1.
     */
    private var nextTextureUnit = 0

    fun use() {
        prepareUse()
        // Linking happens only while the handle is 0. A failed link throws before the assignment,
        // so the next use() tries again.
        if (programHandle == 0) programHandle = link()
        GLES20.glUseProgram(programHandle)
        nextTextureUnit = 0
    }

    /**
     * A name the program lacks caches -1, GL's answer for an unknown attribute.
     */
    fun attributeLocation(name: String): Int =
        locations.getOrPut("attribute $name") { GLES20.glGetAttribLocation(programHandle, name) }

    fun uniformLocation(name: String): Int =
        locations.getOrPut(name) { GLES20.glGetUniformLocation(programHandle, name) }

    /**
     * Binds [texture] to the next free texture unit and points the sampler [name] at it.
     */
    protected fun setUniformTexture(name: String, texture: GlTexture) {
        val unit = nextTextureUnit++
        texture.bindTexture(unit)
        // The sampler uniform takes the unit index, not the texture's name.
        GLES20.glUniform1i(uniformLocation(name), unit)
    }

    protected fun setUniform(name: String, vararg values: Float) {
        val location = uniformLocation(name)
        // The count of values picks the glUniform call. More than four values send only the first
        // four.
        when (values.size) {
            1 -> GLES20.glUniform1f(location, values[0])
            2 -> GLES20.glUniform2f(location, values[0], values[1])
            3 -> GLES20.glUniform3f(location, values[0], values[1], values[2])
            else -> GLES20.glUniform4f(location, values[0], values[1], values[2], values[3])
        }
    }

    protected fun setUniformInt(name: String, value: Int) = GLES20.glUniform1i(uniformLocation(name), value)

    protected fun setUniformMatrix4(name: String, matrix: FloatArray) =
        GLES20.glUniformMatrix4fv(uniformLocation(name), 1, false, matrix, 0)

    /**
     * Uses this program to cover the whole bound target; set the uniforms, then [draw].
     */
    open fun prepare() {
        // The per-thread shape is enabled with this program, and the uniforms set after this apply
        // to the following draw().
        fullFrame.get().enable(this)
    }

    fun draw() {
        val shape = fullFrame.get()
        shape.draw()
        // Disabling after each draw leaves the shared shape ready for another program on this
        // thread.
        shape.disable()
    }

    private fun link(): Int {
        val program = GLES20.glCreateProgram()
        val vertex = compile(GLES20.GL_VERTEX_SHADER, vertexShader)
        val fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        // Attached shaders may be deleted at once, because GL keeps them until the program itself
        // is deleted.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        // On a link failure the info log goes into the exception, and the program object is
        // deleted first.
        if (status[0] == 0) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw IllegalStateException("${javaClass.simpleName} does not link: $log")
        }
        // Cached locations belong to any earlier program, so a new link starts with an empty
        // cache.
        locations.clear()
        return program
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // On a compile failure the shader's info log goes into the exception, and the shader is
        // deleted first.
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw IllegalStateException("${javaClass.simpleName} does not compile: $log")
        }
        return shader
    }

    /**
     * Clearing the cache here keeps stale locations from being used with the next linked program.
     */
    override fun onRelease() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle)
            programHandle = 0
        }
        locations.clear()
    }

    companion object {
        // One per GL thread, since GL names belong to one context.
        private val fullFrame = perThread { StageShape(true) }

        /** Passes position and both texture coordinates on. */
        const val DEFAULT_VERTEX_SHADER = """
attribute vec4 a_position;
attribute vec2 a_texCoord;
attribute vec2 a_backgroundCoord;
varying vec2 v_texCoord;
varying vec2 v_backgroundCoord;
void main() {
    gl_Position = a_position;
    v_texCoord = a_texCoord;
    v_backgroundCoord = a_backgroundCoord;
}
"""
    }
}
