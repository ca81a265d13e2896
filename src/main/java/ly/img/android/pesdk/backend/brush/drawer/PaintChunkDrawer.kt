package ly.img.android.pesdk.backend.brush.drawer

import android.graphics.Color
import android.graphics.Matrix
import android.opengl.GLES20
import gl.GlUtils
import ly.img.android.opengl.canvas.LayerShape
import ly.img.android.opengl.canvas.StageShape
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.utils.RelativeContext
import paint.PaintChunk
import programs.GlProgram
import programs.GlProgramShapeDraw
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Draws a stroke as round dabs along its points, a quarter radius apart, into the bound buffer.
 * Drawing can stop after a budget of stroke length and go on from there later.
 */
class PaintChunkDrawer {
    private lateinit var dabProgram: DabProgram
    private lateinit var dabShape: LayerShape
    private lateinit var textureProgram: GlProgramShapeDraw

    private var chunk: PaintChunk? = null
    private var bufferWidth = 1f
    private var bufferHeight = 1f

    private val corners = FloatArray(8)

    /**
     * Makes the GL objects; runs in the GL context.
     */
    fun setup() {
        dabProgram = DabProgram()
        dabShape = LayerShape(StageShape.DEFAULT_VERTICES, false)
        textureProgram = GlProgramShapeDraw()
    }

    /**
     * The stroke to draw next, and the buffer its relative points are drawn into.
     */
    fun setChunk(chunk: PaintChunk, bufferContext: RelativeContext) {
        this.chunk = chunk
        val size = bufferContext.toAbsolute(floatArrayOf(0f, 0f, 1f, 1f))
        bufferWidth = (size[2] - size[0]).coerceAtLeast(1f)
        bufferHeight = (size[3] - size[1]).coerceAtLeast(1f)
    }

    /**
     * Draws the stroke from [progress] (the stroke length in buffer pixels at which the next dab
     * goes; 0 for a new stroke) on, with [transformation] taking relative points to normalized
     * coordinates. [budget] holds the length that may still be drawn; it is lowered by what was
     * drawn, and set below zero if the stroke did not fit. Returns the new progress.
     */
    fun drawChunk(transformation: Matrix, progress: Float, budget: IntArray): Float {
        val chunk = chunk ?: return progress
        val points = chunk.points
        val style = chunk.paintStyle
        val radius = (style.size * max(bufferWidth, bufferHeight)).toFloat().coerceAtLeast(0.5f)
        val spacing = (radius / 4f).coerceAtLeast(0.5f)
        val end = progress + budget[0]

        GlUtils.prepareDrawing()
        dabShape.enable(dabProgram)
        dabProgram.setStyle(style.color, style.hardness.toFloat())

        var length = 0f
        var nextDab = progress
        var outOfBudget = false
        for (i in 0 until points.size / 2) {
            val x = points[i * 2] * bufferWidth
            val y = points[i * 2 + 1] * bufferHeight
            val segment = if (i == 0) 0f else {
                val dx = x - points[i * 2 - 2] * bufferWidth
                val dy = y - points[i * 2 - 1] * bufferHeight
                sqrt(dx * dx + dy * dy)
            }
            val segmentStart = length
            length += segment
            while (nextDab <= length) {
                if (nextDab > end) {
                    outOfBudget = true
                    break
                }
                val t = if (segment > 0f) (nextDab - segmentStart) / segment else 1f
                val dabX = if (i == 0) x else points[i * 2 - 2] * bufferWidth + (x - points[i * 2 - 2] * bufferWidth) * t
                val dabY = if (i == 0) y else points[i * 2 - 1] * bufferHeight + (y - points[i * 2 - 1] * bufferHeight) * t
                drawDab(transformation, dabX, dabY, radius)
                nextDab += spacing
            }
            if (outOfBudget) break
        }
        dabShape.disable()

        budget[0] = if (outOfBudget) -1 else budget[0] - (nextDab - progress).toInt()
        return nextDab
    }

    private fun drawDab(transformation: Matrix, x: Float, y: Float, radius: Float) {
        val left = (x - radius) / bufferWidth
        val right = (x + radius) / bufferWidth
        val top = (y - radius) / bufferHeight
        val bottom = (y + radius) / bufferHeight
        corners[0] = left; corners[1] = top
        corners[2] = left; corners[3] = bottom
        corners[4] = right; corners[5] = top
        corners[6] = right; corners[7] = bottom
        transformation.mapPoints(corners)
        dabShape.updatePoints(corners, LayerShape.UNIT_COORDINATES, LayerShape.UNIT_COORDINATES)
        dabShape.prepare()
        dabShape.draw()
    }

    /**
     * The program that draws a buffer of strokes, with [texture] set.
     */
    fun obtainProgram(texture: GlFrameBufferTexture): GlProgram {
        textureProgram.use()
        textureProgram.setTexture(texture)
        return textureProgram
    }

    /**
     * A round dab: full colour inside the hardness radius, fading to nothing at the edge.
     */
    private class DabProgram : GlProgram(DEFAULT_VERTEX_SHADER, FRAGMENT_SHADER) {
        fun setStyle(color: Int, hardness: Float) {
            val alpha = Color.alpha(color) / 255f
            setUniform(
                "u_color", Color.red(color) / 255f * alpha, Color.green(color) / 255f * alpha,
                Color.blue(color) / 255f * alpha, alpha
            )
            setUniform("u_hardness", hardness.coerceIn(0f, 0.99f))
        }

        companion object {
            private const val FRAGMENT_SHADER = """
precision mediump float;
uniform vec4 u_color;
uniform float u_hardness;
varying vec2 v_texCoord;
void main() {
    float distance = length(v_texCoord * 2.0 - 1.0);
    gl_FragColor = u_color * (1.0 - smoothstep(u_hardness, 1.0, distance));
}
"""
        }
    }
}
