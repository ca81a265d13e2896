package ly.img.android.pesdk.audio

import org.junit.Assert.assertEquals
import org.junit.Test

class ChannelReducerTest {

    @Test
    fun downMixesThreeChannelsToStereoAndMono() {
        // Left, right and centre of one frame; the centre is folded into both sides.
        val frame = shortArrayOf(1000, 2000, 500)
        val reducer = ChannelReducer(frame, 3).reducer

        val stereo = reducer(2)
        assertEquals(1485.toShort(), stereo(0)) // 1000 + 500 - 1000 * 500 / 32767
        assertEquals(2470.toShort(), stereo(1)) // 2000 + 500 - 2000 * 500 / 32767
        assertEquals(0.toShort(), stereo(2))

        // Mono folds all three pairwise: mix(mix(1000, 2000), 500).
        assertEquals(3395.toShort(), reducer(1)(0))

        // The lambdas read the frame when called, so a refilled buffer gives the new frame.
        frame[0] = -1000; frame[2] = -500
        assertEquals((-1485).toShort(), stereo(0))
    }

    @Test
    fun fiveChannelsPassThroughToSixOutputs() {
        // The resampler's frame buffer has room for eight channels; the sixth output has no input.
        val frame = shortArrayOf(10, 20, 30, 40, 50, 0, 0, 0)
        val toSix = ChannelReducer(frame, 5).reducer(6)
        assertEquals(listOf<Short>(10, 20, 30, 40, 50, 0), (0 until 6).map { toSix(it) })
    }

    @Test
    fun monoInputFeedsEveryOutputChannel() {
        val toStereo = ChannelReducer(shortArrayOf(-7), 1).reducer(2)
        assertEquals((-7).toShort(), toStereo(0))
        assertEquals((-7).toShort(), toStereo(1))
    }
}
