package ly.img.android.opengl.canvas

import android.graphics.RectF

/**
 * A shape covering the whole target, texture coordinate (0,0) at normalized (-1,-1). Drawing
 * keeps the orientation of images: their top row goes to normalized y -1, which is the first row
 * of a frame buffer; only the screen needs a vertical flip.
 */
open class StageShape(isStatic: Boolean) : LayerShape(DEFAULT_VERTICES, isStatic) {

    companion object {
        /** The whole target in normalized coordinates, corners in strip order. */
        @JvmField
        val DEFAULT_VERTICES = floatArrayOf(-1f, -1f, -1f, 1f, 1f, -1f, 1f, 1f)

        /**
         * Maps points of a [width] x [height] area with y upwards (0 at the bottom) to normalized
         * coordinates, in place.
         */
        @JvmStatic
        fun mapToVertices(points: FloatArray, width: Float, height: Float) {
            for (i in points.indices step 2) {
                points[i] = points[i] / width * 2f - 1f
                points[i + 1] = 1f - points[i + 1] / height * 2f
            }
        }

        /**
         * Maps points to texture coordinates of a texture covering [region], in place.
         */
        @JvmStatic
        fun mapToTexture(points: FloatArray, region: RectF) {
            for (i in points.indices step 2) {
                points[i] = (points[i] - region.left) / region.width()
                points[i + 1] = (points[i + 1] - region.top) / region.height()
            }
        }

        /**
         * Maps points to normalized coordinates of a target covering [region], in place.
         */
        @JvmStatic
        fun mapToStage(points: FloatArray, region: RectF) {
            for (i in points.indices step 2) {
                points[i] = (points[i] - region.left) / region.width() * 2f - 1f
                points[i + 1] = (points[i + 1] - region.top) / region.height() * 2f - 1f
            }
        }
    }
}
