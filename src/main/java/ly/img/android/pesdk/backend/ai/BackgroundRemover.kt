/*
 * Runs ML Kit selfie segmentation on a bitmap or on a GL framebuffer texture and hands the result
 * to maskCallback as an ALPHA_8 mask bitmap. An AtomicBoolean gate lets only one segmentation run
 * at a time. The gate reopens after the mask is delivered or when a failure is handled. The float
 * confidence mask is quantized into a byte buffer that is reused between calls. When refineEnabled
 * is set, a grid counter checks whether a fully opaque region reaches a size threshold, and that
 * flag travels with the bitmap. Cached bitmaps and buffers are reused while their sizes match;
 * release recycles the bitmaps and closes the client.
 */
package ly.img.android.pesdk.backend.ai

import android.graphics.Bitmap
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.SegmentationMask
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import ly.img.android.opengl.GlRawTextureData
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation
import utils.assignTo
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

class BackgroundRemover(
    private val refineEnabled: Boolean = true,
    mode: BackgroundRemover.Mode = BackgroundRemover.Mode.SINGLE_IMAGE
) {
    enum class Mode(val raw: Int) {
        SINGLE_IMAGE(SelfieSegmenterOptions.SINGLE_IMAGE_MODE),
        STREAM(1)
    }

    private val segmenterOptions: SelfieSegmenterOptions =
        SelfieSegmenterOptions.Builder().setDetectorMode(mode.raw).enableRawSizeMask().build()
    private val segmenterClient = Segmentation.getClient(segmenterOptions)

    private var textureBufferAllocation: GlRawTextureData? = null
    private var maskBitmapAllocation: Bitmap? = null
    private var rawMaskAllocation: ByteBuffer? = null
    private var bitmapAllocation: Bitmap? = null
    private val maskProcessor = MaskRegionFinder()

    var maskCallback: (Bitmap, isMask: Boolean) -> Unit = { _, _ -> }
    var errorCallback: (Throwable) -> Unit = { throwable -> throwable.printStackTrace() }
    private val failureHandler: (Throwable) -> Unit = { e ->
        running.set(false)
        errorCallback(e)
    }
    private val resultHandler: (SegmentationMask) -> Unit = { writeMask(it, refineEnabled) }

    private val running = AtomicBoolean(false)

    /**
     * The input lambda runs only after the gate is taken, so no bitmap is produced while another
     * segmentation is in flight; false means the request was skipped.
     */
    fun segmentBitmap(refine: Boolean, input: () -> Bitmap): Boolean {
        if (running.compareAndSet(false, true)) {
            segment(input(), refine)
            return true
        }
        return false
    }

    fun segmentTexture(refine: Boolean, input: () -> GlFrameBufferTexture?): Boolean {
        if (running.compareAndSet(false, true)) {
            val texture = input()
            val texBuffer = (texture?.readRawTextureData(
                textureBufferAllocation
            ))
                .assignTo(::textureBufferAllocation) ?: run {
                running.set(false)
                return false
            }
            texBuffer.toBitmap(bitmapAllocation).assignTo(::bitmapAllocation).apply {
                segment(this, refine)
            }
            return true
        }
        return false
    }

    fun release() {
        bitmapAllocation?.recycle()
        bitmapAllocation = null
        maskBitmapAllocation?.recycle()
        maskBitmapAllocation = null
        segmenterClient.close()
    }

    /**
     * Runs from resultHandler, so refine here is always the constructor's refineEnabled. The
     * refine argument of the public methods only chooses between listeners and a blocking await.
     */
    private fun writeMask(result: SegmentationMask, refine: Boolean) {
        val buffer: ByteBuffer = rawMaskAllocation?.let {
            it.takeIf { it.capacity() == result.width * result.height }
        } ?: ByteBuffer.allocate(result.width * result.height).assignTo(::rawMaskAllocation)

        buffer.position(0)
        val byteBuffer = result.buffer
        byteBuffer.position(0)
        // Each float confidence in 0..1 becomes one byte: 0.5 gives 127.5, which rounds to 128.
        // For 1.0, 255 stays 255, and toByte stores it as 0xFF.
        while (byteBuffer.hasRemaining()) {
            val f = byteBuffer.float
            buffer.put((f * 255f).roundToInt().coerceAtMost(255).toByte())
        }
        // The threshold is a pixel count taken from a 256x256 grid: a bound of 0.5 gives 0.25 *
        // 65536 = 16384 pixels.
        val maskRegionBoundAsPercent = RoxBackgroundRemoveOperation
            .let { (it.maskRegionBound * it.maskRegionBound) * 256 * 256 }.roundToInt()

        val hasEnoughRegion = if (refine) {
            maskProcessor.hasRegionOfSize(result.width, result.height, buffer.array(), maskRegionBoundAsPercent)
        } else true

        val target = maskBitmapAllocation?.let {
            it.takeIf { it.width == result.width && it.height == result.height }
        } ?: Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ALPHA_8).assignTo(::maskBitmapAllocation)
        // Rewinds the buffer, which put left at its end, so the copy starts with the first pixel.
        target.copyPixelsFromBuffer(buffer.position(0))
        maskCallback(target, hasEnoughRegion)
        // The gate clears only after the callback returns, so a new segmentation cannot begin
        // while the callback still uses the reused bitmap.
        running.set(false)
    }

    private fun segment(bitmap: Bitmap, refine: Boolean) {
        val image = InputImage.fromBitmap(bitmap, 0)
        return segmentImage(image, refine)
    }

    private fun segmentImage(input: InputImage, refine: Boolean) {
        val result = segmenterClient.process(input)
        if (refine) {
            result.addOnSuccessListener(resultHandler).addOnFailureListener(failureHandler)
        } else {
            try {
                val blockingResult = Tasks.await(result)
                resultHandler(blockingResult)
            } catch (e: Exception) {
                failureHandler(e)
            }
        }
    }

    private class MaskRegionFinder {
        private var maskWidth = 0
        private var maskHeight = 0
        private lateinit var maskData: ByteArray
        /**
         * A fixed 256x256 grid of cells, stored row by row. Only cells inside the current mask
         * size are counted.
         */
        private val maskCells = Array(65536) { MaskCell(it % 256, it / 256) }

        private fun findCell(x: Int, y: Int): MaskCell? = if (x < maskWidth && y < maskHeight) maskCells[x + (y * 256)] else null
        /**
         * Only a byte of 0xFF counts as foreground, which means a confidence that rounded to 255
         * (about 0.998 or higher).
         */
        private fun isForeground(x: Int, y: Int): Boolean = maskData[x + (y * maskWidth)] == 0xFFFFFFFF.toByte()

        fun hasRegionOfSize(width: Int, height: Int, byteArray: ByteArray, size: Int): Boolean {
            maskWidth = width
            maskHeight = height
            maskData = byteArray

            // Cells keep their visited and count state between masks, so they must be cleared
            // first.
            maskCells.forEach { it.reset() }
            maskCells.forEach { if (findCell(it.x, it.y) != null) it.computeCount() }

            val hasEnough = size <= maskCells.maxOf { it.getCount() }
            return hasEnough
        }

        inner class MaskCell(val x: Int, val y: Int) {
            private var visited = false
            private var count = 0
            fun getCount() = count

            /**
             * A foreground cell counts itself plus the results of its right and lower neighbours,
             * and an already visited cell returns its stored count. Example: in a 2x1
             * all-foreground row, cell (1,0) yields 1, so cell (0,0) yields 2. A background cell
             * yields 0.
             */
            fun computeCount(): Int {
                if (visited.not().also { visited = true }) {
                    if (isForeground(x, y)) {
                        count = 1
                        count += (findCell(x + 1, y)?.computeCount() ?: 0)
                        count += (findCell(x, y + 1)?.computeCount() ?: 0)
                    } else {
                        count = 0
                    }
                }
                return count
            }

            fun reset() {
                visited = false
                count = 0
            }
        }
    }
}
