/*
 * Tests text design layers and plain text layers added to a loaded 1000x800 editor. Each test adds
 * a layer, changes its settings, renders the layer synchronously, and checks the settings' values
 * and the events the state handler sent. The editor helper registers one callback for the named
 * events and records each event name it hears, in order.
 */
package ly.img.android.pesdk.backend.model.state.layer

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import ly.img.android.pesdk.backend.layer.TextDesignLayer
import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.loadedStateHandler
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.BlocksTextDesign
import ly.img.android.pesdk.backend.text_design.layout.StackedTextDesign
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TextLayersTest {

    /**
     * Builds a loaded 1000x800 handler and a list into which the callback appends every event
     * heard, then returns both as a pair.
     */
    private fun editor(vararg events: String): Pair<StateHandler, MutableList<String>> {
        val handler = loadedStateHandler(1000, 800)
        val heard = mutableListOf<String>()
        // The spread operator passes the listened event names on as the callback's event list.
        handler.addEventCallback({ event, _ -> heard += event }, *events)
        return handler to heard
    }

    @Test
    fun textDesignLayerAddedWithTextColourAndSeedThenChanged() {
        val (handler, heard) = editor("TextDesignLayerSettings.COLOR", "TextDesignLayerSettings.SEED", "TextDesignLayerSettings.CONFIG")
        val settings = TextDesignLayerSettings(BlocksTextDesign())
        handler[LayerListSettings::class].addLayerAndFocus(settings)
        settings.text = "Happy summer days with friends"
        settings.color = Color.RED
        settings.setSeed(7L)
        val layer = settings.layer as TextDesignLayer
        // The layer is given the full 1000x800 image rect before it is rendered with refreshSync.
        layer.setImageRect(Rect(0, 0, 1000, 800))
        assertTrue(layer.refreshSync())

        settings.text = "Good night"
        settings.color = Color.BLUE
        settings.setSeed(8L)
        settings.setStickerConfig(StackedTextDesign())
        assertTrue(layer.refreshSync())
        // The expected config ID confirms that setStickerConfig switched the design from blocks to
        // stacked.
        assertEquals(listOf("Good night", Color.BLUE, 8L, StackedTextDesign.ID),
            listOf(settings.text, settings.color, settings.seed, settings.stickerConfigNonNull.id))
        // The text is not among the listened events, so each round of changes adds only COLOR and
        // SEED; CONFIG comes last, from the one setStickerConfig call.
        assertEquals(listOf("COLOR", "SEED", "COLOR", "SEED", "CONFIG").map { "TextDesignLayerSettings.$it" }, heard)
        assertTrue(settings in handler[LayerListSettings::class].layerSettingsList)
    }

    @Test
    fun textLayerAddedThenItsTextAndSizeChanged() {
        val (handler, heard) = editor("TextLayerSettings.CONFIG", "TextLayerSettings.TEXT_SIZE")
        // The first config holds left-aligned "Hello"; the whole config is replaced below.
        val settings = TextLayerSettings(TextStickerConfig("Hello", Paint.Align.LEFT, null, Color.WHITE, Color.TRANSPARENT))
        handler[LayerListSettings::class].addLayerAndFocus(settings)
        val layer = settings.layer as TextLayer
        layer.setImageRect(Rect(0, 0, 1000, 800))
        assertTrue(layer.refreshSync())

        settings.stickerConfig = TextStickerConfig("Hello world", Paint.Align.CENTER, null, Color.BLACK, Color.TRANSPARENT)
        // The test expects the fourth and fifth arguments back as the clamped text size, 0.2, and
        // the sticker width, 0.8.
        settings.updateTextLayout(0.5, 0.5, 0f, 0.2, 0.8)
        assertTrue(layer.refreshSync())
        assertEquals("Hello world", settings.stickerConfig.text)
        assertEquals(0.2, settings.clampedTextSize, 1e-9)
        assertEquals(0.8, settings.stickerWidth, 1e-9)
        // Replacing the config sends CONFIG, and the layout update then sends TEXT_SIZE, in that
        // order.
        assertEquals(listOf("TextLayerSettings.CONFIG", "TextLayerSettings.TEXT_SIZE"), heard)
    }
}
