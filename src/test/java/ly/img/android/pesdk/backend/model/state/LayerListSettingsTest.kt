/*
 * Tests how LayerListSettings adds, orders, selects and removes layers, and how HistoryState
 * brings back a removed layer. PlainLayer is a minimal layer setting whose createLayer throws.
 * These checks therefore pass only while the list logic never asks for a drawing layer.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.EditorType
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LayerListSettingsTest {

    /** A layer whose drawing object is never needed here. */
    class PlainLayer(private val order: Int? = null) : AbsLayerSettings() {
        /**
         * Throwing here makes any attempt to build a drawing layer fail the test.
         */
        override fun createLayer(): LayerI = throw UnsupportedOperationException()
        override fun getLayerOrder() = order
    }

    private val handler = StateHandler(null, object : SettingsList(EditorType.PESDK) {})
    private val layers = handler[LayerListSettings::class]

    @Test
    fun addSelectAndRemoveLayers() {
        val events = mutableListOf<String>()
        // Records each SELECTED_LAYER event name so the number of selection changes can be
        // checked.
        handler.addEventCallback({ event, _ -> events.add(event) }, "LayerListSettings.SELECTED_LAYER")
        val first = PlainLayer()
        val second = PlainLayer()

        layers.addLayer(first)
        // addLayerAndFocus also selects the new layer, which makes it active.
        layers.addLayerAndFocus(second)
        assertEquals(listOf(first, second), layers.layerSettingsList)
        assertSame(second, layers.selectedLayer)
        assertTrue(second.isActive)

        layers.selectedLayer = first
        assertFalse(second.isActive)

        layers.removeLayer(first)
        assertEquals(listOf(second), layers.layerSettingsList)
        assertNull(layers.selectedLayer)
        // Three selection changes: focusing second, selecting first, and removing first while it
        // was selected.
        assertEquals(listOf("LayerListSettings.SELECTED_LAYER", "LayerListSettings.SELECTED_LAYER", "LayerListSettings.SELECTED_LAYER"), events)
    }

    @Test
    fun aLayerGoesBelowLayersOfAHigherOrder() {
        val top = PlainLayer(10)
        val plain = PlainLayer()
        val middle = PlainLayer(5)
        layers.addLayer(top)
        layers.addLayer(plain)
        layers.addLayer(middle)
        // middle, with order 5, is inserted ahead of top, which has order 10, while plain, with no
        // order, stays after top.
        assertEquals(listOf(middle, top, plain), layers.layerSettingsList)
    }

    @Test
    fun undoBringsARemovedLayerBack() {
        val history = handler[HistoryState::class]
        val layer = PlainLayer()
        layers.addLayerAndFocus(layer)
        // Tracking begins with the layer in the list, so undoing the removal returns to that
        // state.
        history.setTrackedClasses(0, LayerListSettings::class.java)

        layers.removeLayer(layer)
        history.commitChange(0)
        assertTrue(layers.layerSettingsList.isEmpty())

        history.undo(0)
        assertEquals(listOf(layer), layers.layerSettingsList)
    }
}
