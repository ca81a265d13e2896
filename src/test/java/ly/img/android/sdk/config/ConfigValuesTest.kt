/*
 * Checks how config enums map to strings: every Tool round-trips through toValue and forValue,
 * CanvasAction accepts a lowercase underscored name, and an unknown tool name throws IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigValuesTest {
    @Test
    fun everyToolReadsBackFromItsValue() {
        for (tool in Tool.values()) assertEquals(tool, Tool.forValue(tool.toValue()))
    }

    @Test
    fun canvasActionAcceptsUnderscoredNames() {
        assertEquals(CanvasAction.PLAY_PAUSE, CanvasAction.forValue("play_pause"))
    }

    @Test(expected = IOException::class)
    fun unknownValueIsRefused() {
        Tool.forValue("Brush")
    }
}
