// Stand-in for ML Kit's selfie segmentation (com.google.mlkit.vision.*), which the build can't
// get. It finds the foreground from the picture itself: a pixel counts as foreground as far as it
// differs from the mean colour of the picture's border (and is not transparent).
package com.google.mlkit.vision.segmentation

import android.graphics.Bitmap
import android.graphics.Color
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs

class SegmentationMask internal constructor(val width: Int, val height: Int, val buffer: ByteBuffer)

class Segmenter internal constructor(@Suppress("unused") private val options: SelfieSegmenterOptions) {

    fun process(image: InputImage): Task<SegmentationMask> = Task.of { segment(image.bitmap) }

    /** The stand-in holds nothing to free. */
    fun close() = Unit

    private fun segment(bitmap: Bitmap): SegmentationMask {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height).also { bitmap.getPixels(it, 0, width, 0, 0, width, height) }
        val border = (0 until width).flatMap { listOf(it, (height - 1) * width + it) } +
            (0 until height).flatMap { listOf(it * width, it * width + width - 1) }
        val red = border.sumOf { Color.red(pixels[it]) } / border.size
        val green = border.sumOf { Color.green(pixels[it]) } / border.size
        val blue = border.sumOf { Color.blue(pixels[it]) } / border.size
        val buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())
        for (pixel in pixels) {
            val difference = (abs(Color.red(pixel) - red) + abs(Color.green(pixel) - green) + abs(Color.blue(pixel) - blue)) / 255f
            buffer.putFloat((difference * 2f).coerceAtMost(1f) * Color.alpha(pixel) / 255f)
        }
        buffer.position(0)
        return SegmentationMask(width, height, buffer)
    }
}

object Segmentation {
    @JvmStatic
    fun getClient(options: SelfieSegmenterOptions) = Segmenter(options)
}
