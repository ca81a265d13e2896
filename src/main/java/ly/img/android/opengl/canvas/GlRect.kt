package ly.img.android.opengl.canvas

import android.graphics.Matrix
import android.graphics.RectF
import android.opengl.GLES20

/**
 * A rectangle drawn with the whole image on it.
 */
open class GlRect @JvmOverloads constructor(isStatic: Boolean = false) : LayerShape(StageShape.DEFAULT_VERTICES, isStatic) {

    private val points = FloatArray(8)
    private val viewport = IntArray(4)

    /**
     * Places the rectangle [rect], moved by [transformation], on a target covering [viewRegion]
     * (the current viewport in pixels when null). The background coordinates follow the same
     * corners in [viewRegion].
     */
    @JvmOverloads
    fun setShape(rect: RectF, transformation: Matrix? = null, viewRegion: RectF? = null) {
        fillCorners(rect, transformation)
        val region = viewRegion ?: RectF().also {
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
            it.set(0f, 0f, viewport[2].toFloat(), viewport[3].toFloat())
        }
        val background = points.copyOf()
        StageShape.mapToTexture(background, region)
        StageShape.mapToStage(points, region)
        updatePoints(points, UNIT_COORDINATES, background)
    }

    protected fun fillCorners(rect: RectF, transformation: Matrix?): FloatArray {
        points[0] = rect.left; points[1] = rect.top
        points[2] = rect.left; points[3] = rect.bottom
        points[4] = rect.right; points[5] = rect.top
        points[6] = rect.right; points[7] = rect.bottom
        transformation?.mapPoints(points)
        return points
    }
}
