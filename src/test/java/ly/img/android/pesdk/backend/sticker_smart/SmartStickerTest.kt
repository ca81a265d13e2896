/*
 * Tests smart stickers in two ways. The first test drives the sticker tool of a started editor
 * whose config offers only the smart category, adds four stickers in turn, and checks each new
 * layer's group ID and that GL setup logged no fatal exception. The second reads the registered
 * smart sticker groups from AssetConfig, checks each group's count, and draws every time, date,
 * weekday and clock sticker onto a shadowed canvas to confirm that text, or circles and a path,
 * were drawn. TextBoundsPaintShadow is installed for the whole class.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import ly.img.android.EditorType
import ly.img.android.R
import ly.img.android.pesdk.backend.layer.FallbackSpriteLayer
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerGroup
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner2
import ly.img.android.pesdk.backend.text_design.layout.TextBoundsPaintShadow
import ly.img.android.pesdk.ui.accept
import ly.img.android.pesdk.ui.click
import ly.img.android.pesdk.ui.openTool
import ly.img.android.pesdk.ui.panels.StickerToolPanel
import ly.img.android.pesdk.ui.startEditor
import ly.img.android.sdk.config.ConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, shadows = [TextBoundsPaintShadow::class])
class SmartStickerTest {

    /** The context of an editor: it leads the stickers to its state handler. */
    class EditorContext(base: Context, private val handler: StateHandler) : ContextWrapper(base), StateHandlerOwner2 {
        override fun getStateHandler() = handler
    }

    @Test
    fun eachSmartStickerOfTheStickerToolIsAddedWithItsGroup() {
        // The one category ConfigLoader reads for the sticker tool; its identifier selects the
        // smart stickers.
        val category = mapOf("identifier" to "imgly_sticker_category_smart", "name" to "Smart")
        val editor = startEditor { ConfigLoader.readFrom(mapOf("sticker" to mapOf("categories" to arrayListOf(category)))).applyOn(this) }
        val layers = editor.stateHandler[LayerListSettings::class]
        // withIndex pairs each grid position with its expected name: 0 weekday, 1 date, 2 time, 3
        // time_clock.
        for ((index, name) in listOf("weekday", "date", "time", "time_clock").withIndex()) {
            val panel = editor.openTool(StickerToolPanel.TOOL_ID)
            // Position 0 of the list view is the only configured category; the sticker grid then
            // picks the sticker at the current index.
            click(panel.toolView!!.findViewById(R.id.imgly_list_view), 0)
            click(panel.toolView!!.findViewById(R.id.imgly_sticker_grid), index)
            editor.accept()
            // Each accepted sticker is taken to be the newest entry, at the end of the layer list.
            val layer = layers.layerSettingsList.last() as ImageStickerLayerSettings
            assertEquals("imgly_smart_sticker_$name", (layer.stickerConfigValue as ImageStickerGroup).id)
            // The layer's sticker finds the editor's fonts, so its drawing is made, not the placeholder.
            (layer.layer as FallbackSpriteLayer).glSetup()
            // The sticker name serves as the assertion message, and the list of FATAL EXCEPTION
            // log entries must stay empty.
            assertEquals(name, emptyList<Any>(), ShadowLog.getLogsForTag("FATAL EXCEPTION"))
        }
        // Four accepted stickers leave exactly four layers.
        assertEquals(4, layers.layerSettingsList.size)
    }

    @Test
    fun registeredTimeDateWeekdayAndClockStickersDrawAtTheirSize() {
        val handler = StateHandler(null, object : SettingsList(EditorType.PESDK) {})
        val assets = handler.getStateModel(AssetConfig::class.java)
        val context = EditorContext(RuntimeEnvironment.getApplication(), handler)

        // The expected item count of each group; the two weather groups are only counted, not
        // drawn below.
        val groups = mapOf("weekday" to 7, "date" to 7, "time" to 8, "time_clock" to 4, "weather_cloud" to 3, "weather_thermostat" to 3)
            .mapValues { (name, count) ->
                (assets.getAssetById(ImageStickerAsset::class.java, "imgly_smart_sticker_$name") as ImageStickerGroup)
                    .also { assertEquals(name, count, it.count()) }
            }

        for (name in listOf("time", "date", "weekday", "time_clock")) {
            val group = groups.getValue(name)
            for (index in 0 until group.count()) {
                // The context is set before size and bitmap are read, so the source can reach the
                // handler through EditorContext.
                val source = group.assetAt(index).stickerSource.apply { setContext(context) }
                val size = source.size
                val bitmap = source.bitmap!!
                val sticker = "$name $index"
                assertTrue(sticker, size.width > 0 && size.height > 0)
                // The bitmap must have exactly the size the source reports.
                assertEquals(sticker, size.width to size.height, bitmap.width to bitmap.height)
                // Legacy graphics draw no pixels; a canvas records what the sticker draws.
                val canvas = Canvas(Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888))
                // drawClass is built by reflection through its Context constructor and draws onto
                // the recording canvas.
                source.drawClass!!.getConstructor(Context::class.java).newInstance(context).draw(canvas)
                // Collects the text of every drawText event the shadow canvas recorded.
                val drawn = shadowOf(canvas).run { (0 until textHistoryCount).map { getDrawnTextEvent(it).text } }
                // Clock stickers must have drawn a circle and a path; all other stickers must have
                // drawn at least one text, none of it blank.
                if (name == "time_clock") assertTrue(sticker, shadowOf(canvas).circlePaintHistoryCount > 0 && shadowOf(canvas).hasDrawnPath())
                else assertTrue(sticker, drawn.isNotEmpty() && drawn.all { it.isNotBlank() })
            }
        }
    }
}
