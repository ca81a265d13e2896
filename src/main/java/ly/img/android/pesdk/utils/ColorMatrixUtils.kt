package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix
import kotlin.math.pow

/** Color matrices for adjustment values; 0 leaves the colors unchanged. */
object ColorMatrixUtils {
    /** Scales red, green and blue by 2^value. */
    @JvmStatic
    fun exposureMatrix(value: Float) = ColorMatrix().apply {
        val scale = 2f.pow(value)
        setScale(scale, scale, scale, 1f)
    }

    /** Saturation 1 + value: -1 gives gray. */
    @JvmStatic
    fun saturationMatrix(value: Float) = ColorMatrix().apply { setSaturation(1f + value) }

    /** Scales the distance of red, green and blue from middle gray by 1 + value. */
    @JvmStatic
    fun contrastMatrix(value: Float): ColorMatrix {
        val scale = 1f + value
        val shift = 127.5f * (1f - scale)
        return ColorMatrix(floatArrayOf(
            scale, 0f, 0f, 0f, shift,
            0f, scale, 0f, 0f, shift,
            0f, 0f, scale, 0f, shift,
            0f, 0f, 0f, 1f, 0f
        ))
    }

    /** Adds value × 255 to red, green and blue. */
    @JvmStatic
    fun brightnessMatrix(value: Float): ColorMatrix {
        val shift = value * 255f
        return ColorMatrix(floatArrayOf(
            1f, 0f, 0f, 0f, shift,
            0f, 1f, 0f, 0f, shift,
            0f, 0f, 1f, 0f, shift,
            0f, 0f, 0f, 1f, 0f
        ))
    }
}
