/*
 * Checks that SampleInterpolator reads one channel out of interleaved 16-bit frames and blends
 * linearly between neighbouring frames at a fractional frame position. Positions before the first
 * frame or after the last are clamped to the end samples.
 */
package ly.img.android.pesdk.audio

import org.junit.Assert.assertEquals
import org.junit.Test

class SampleInterpolatorTest {
    // Two interleaved channels; the interpolator reads the second one (offset 1).
    private val samples = shortArrayOf(0, 100, 0, 200, 0, 400, 0, 800)
    private val interpolator = SampleInterpolator(samples, 1, 2, FloatArray(0))

    @Test
    fun blendsNeighbouringFramesOfOneChannel() {
        assertEquals(200.toShort(), interpolator.sampleAt(1f))
        // Frame 1.25 lies a quarter of the way from 200 to 400: 200 + 0.25 * 200 = 250.
        assertEquals(250.toShort(), interpolator.sampleAt(1.25f))
        assertEquals(600.toShort(), interpolator.sampleAt(2.5f))
    }

    @Test
    fun clampsOutsideTheRange() {
        assertEquals(100.toShort(), interpolator.sampleAt(-3f))
        assertEquals(800.toShort(), interpolator.sampleAt(10f))
    }

    @Test
    fun aSingleFrameGivesTheSampleOfItsOwnChannel() {
        val frame = SampleInterpolator(shortArrayOf(7, 9), 1, 2, FloatArray(0))
        assertEquals(9.toShort(), frame.sampleAt(0.5f))
    }
}
