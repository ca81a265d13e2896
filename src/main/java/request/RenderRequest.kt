package request

import geometry.CropRect
import geometry.Matrix2

/**
 * What an operation is asked to render: the part [region] of the target space, reached from the
 * source by [transformation], into a buffer of [width] x [height].
 */
interface RenderRequest {
    val region: CropRect
    val transformation: Matrix2
    val isPreviewMode: Boolean
    val width: Int
    val height: Int

    /**
     * Region pixels per buffer pixel.
     */
    val scale: Float

    /**
     * [region] in buffer pixels.
     */
    val inTextureRegion: CropRect
}
