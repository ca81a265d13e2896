/*
 * Lays out one sentence with each of sixteen text designs and checks that every line fits a
 * 1000-wide frame and that drawing produces text. TextBoundsPaintShadow gives Paint measurable
 * glyph boxes under Robolectric, and the layouts take their sizes from those boxes. All designs
 * share one StateHandler, and each run sets a seed with updateListeners before calling layout. A
 * final run with MixedTextDesign checks that repeating a seed gives the same lines.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPaint
import kotlin.math.ceil

/**
 * Legacy graphics measure no glyphs (the bounds stay empty); this gives each character a box of
 * half the text size wide, from 0.7 of the size above the baseline to 0.2 below.
 */
@Implements(Paint::class)
class TextBoundsPaintShadow : ShadowPaint() {
    /**
     * Robolectric calls this in place of Paint.getTextBounds for the String overload. For example,
     * textSize 20 and five characters give the rect (0, -14, 50, 4): height 18, and width grows
     * with the character count.
     */
    @Implementation
    protected fun getTextBounds(text: String, start: Int, end: Int, bounds: Rect) {
        bounds.set(0, (-0.7f * textSize).toInt(), ((end - start) * 0.5f * textSize).toInt(), (0.2f * textSize).toInt())
    }
}

/**
 * The shadow is registered in Config, so every Paint in these tests measures through it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [TextBoundsPaintShadow::class])
class TextDesignLayoutTest {

    @Test
    fun everyDesignLaysOutLinesThatFitTheWidth() {
        val stateHandler = StateHandler(null, object : SettingsList(EditorType.PESDK) {})
        val designs = listOf(
            BlocksTextDesign(), BlocksCondensedTextDesign(), LightTextDesign(), CelebrateTextDesign(),
            CelebrateSimpleTextDesign(), CelebrateDarkTextDesign(), EqualWidthTextDesign(), EqualWidthFatTextDesign(),
            BoldBlockTextDesign(), BoldSimpleTextDesign(), ClassicTextDesign(), MixedTextDesign(),
            OutlinedTextDesign(), SemiConnectedTextDesign(), SharedTextDesign(), StackedTextDesign()
        )
        for (design in designs) {
            design.bindStateHandler(stateHandler)
            // Seeds 1 to 3 are set before each layout, so each design is laid out three times with
            // different seeds.
            for (seed in 1L..3L) {
                design.updateListeners(seed)
                val result = design.layout("We celebrate the summer of our lives together", 1000f)
                val name = "${design.id} seed $seed"
                assertTrue(name, result.textLines.isNotEmpty())
                result.textLines.forEach {
                    // A line passes if it starts at or right of 0, ends at most at 1001 (one unit
                    // past the 1000 width given to layout) and has positive height. The failure
                    // message names the line's class and its bounds.
                    assertTrue("$name: ${it.javaClass.simpleName} ${it.bounds}", it.bounds.left >= 0f && it.bounds.right <= 1001f && it.bounds.height() > 0f)
                }
                // Legacy graphics draw no pixels; the canvas records the text drawn.
                val canvas = Canvas(Bitmap.createBitmap(1000, ceil(result.height).toInt(), Bitmap.Config.ARGB_8888))
                // The canvas height is the layout height rounded up. Every recorded drawText must
                // carry non-blank text and a positive text size.
                result.draw(canvas, Color.BLACK)
                val drawn = (0 until shadowOf(canvas).textHistoryCount).map { shadowOf(canvas).getDrawnTextEvent(it) }
                assertTrue(name, drawn.isNotEmpty() && drawn.all { it.text.isNotBlank() && it.paint.textSize > 0f })
            }
        }
        // The same seed gives the same layout.
        val design = MixedTextDesign().apply { bindStateHandler(stateHandler) }
        design.updateListeners(5)
        // Each line is copied into a List so the two layouts are compared by content with equals.
        val first = design.layout("one two three four five six seven", 800f).lines.map { it.toList() }
        design.updateListeners(5)
        assertEquals(first, design.layout("one two three four five six seven", 800f).lines.map { it.toList() })
    }
}
