package request

import common.ObjectPool
import common.ObjectPool3
import geometry.CropRect
import geometry.Matrix2

/**
 * A pooled [RenderRequest] that can be changed before it is sent to a source.
 */
interface MutableRequest : ObjectPool {
    val request: RenderRequest

    fun setPreviewMode(value: Boolean): MutableRequest

    fun applyRegion(rect: CropRect): MutableRequest

    fun setScale(scale: Float): MutableRequest

    fun setRegion(region: CropRect)

    fun setSourceScale(value: Float)

    fun setTransformation(matrix: Matrix2): MutableRequest

    companion object {
        /**
         * A fresh request, recycled together with [scope] if one is given.
         */
        @JvmStatic
        fun obtain(scope: ObjectPool3?): MutableRequest = Request.obtain().also {
            if (scope != null) {
                scope.trackedObjects().add(it)
                scope.attach(it)
            }
        }
    }
}
