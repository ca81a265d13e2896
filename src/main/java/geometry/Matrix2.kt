package geometry

import android.animation.TypeEvaluator
import android.graphics.Matrix
import common.ObjectPool
import common.ObjectPool2

/**
 * A pooled [Matrix]: [obtain] one and [recycle] it; a [permanent] one is never pooled and its
 * recycle does nothing.
 */
class Matrix2 private constructor(private val isPermanent: Boolean) : Matrix(), ObjectPool {
    override var owner: ObjectPool? = null

    override fun recycle() {
        if (!isPermanent) POOL.recycle(this)
    }

    /**
     * [setPolyToPoly] over all points of [src] and [dst] (at most 4).
     */
    fun setPolyToPoly(src: FloatArray, dst: FloatArray): Boolean =
        setPolyToPoly(src, 0, dst, 0, minOf(src.size, dst.size, 8) / 2)

    /**
     * Sets the matrix that moves [sourcePos] to [destinationPos] (0,0 when null), mirrors
     * horizontally if [flip], rotates by [angle] degrees and scales by [scale] around that point.
     */
    fun setTransformation(scale: Float, angle: Float, flip: Boolean, sourcePos: FloatArray?, destinationPos: FloatArray?) {
        reset()
        if (sourcePos != null) postTranslate(-sourcePos[0], -sourcePos[1])
        if (flip) postScale(-1f, 1f)
        postRotate(angle)
        postScale(scale, scale)
        if (destinationPos != null) postTranslate(destinationPos[0], destinationPos[1])
    }

    companion object POOL : ObjectPool2<Matrix2>(1000, { Matrix2(false) }) {
        /**
         * A pooled copy of [source] (the identity when null).
         */
        fun obtain(source: Matrix?): Matrix2 = obtain().also { it.set(source) }

        fun permanent() = Matrix2(true)

        /**
         * Interpolates the nine values; each call returns a newly obtained matrix.
         */
        @JvmField
        val EVALUATOR = object : TypeEvaluator<Matrix2> {
            private val start = FloatArray(9)
            private val end = FloatArray(9)

            override fun evaluate(fraction: Float, startValue: Matrix2, endValue: Matrix2): Matrix2 = synchronized(this) {
                startValue.getValues(start)
                endValue.getValues(end)
                for (i in 0 until 9) start[i] += (end[i] - start[i]) * fraction
                obtain().also { it.setValues(start) }
            }
        }
    }
}
