package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.net.Uri
import app.sticker.SmartStickerConfigs
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerGroup
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateHandlerOwner2
import ly.img.android.pesdk.backend.smart.SmartFontDrawable.SmartFont
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SmartStickerTest {

    /** The context of an editor: it leads the stickers to its state handler. */
    class EditorContext(base: Context, private val handler: StateHandler) : ContextWrapper(base), StateHandlerOwner2 {
        override fun getStateHandler() = handler
    }

    @Test
    fun registeredTimeDateWeekdayAndClockStickersDrawAtTheirSize() {
        val handler = StateHandler(null, object : SettingsList(EditorType.PESDK) {})
        val assets = handler.getStateModel(AssetConfig::class.java)
        SmartFont.values().forEach { assets.addAsset(FontConfig(it.id, Uri.parse("file:///android_asset/fonts/${it.id}.ttf"))) }
        val context = EditorContext(RuntimeEnvironment.getApplication(), handler)

        SmartStickerConfigs.addSmartStickerAssets(handler)
        val groups = mapOf("weekday" to 7, "date" to 7, "time" to 8, "time_clock" to 4, "weather_cloud" to 3, "weather_thermostat" to 3)
            .mapValues { (name, count) ->
                (assets.getAssetById(ImageStickerAsset::class.java, "imgly_smart_sticker_$name") as ImageStickerGroup)
                    .also { assertEquals(name, count, it.count()) }
            }

        for (name in listOf("time", "date", "weekday", "time_clock")) {
            val group = groups.getValue(name)
            for (index in 0 until group.count()) {
                val source = group.assetAt(index).stickerSource.apply { setContext(context) }
                val size = source.size
                val bitmap = source.bitmap!!
                val sticker = "$name $index"
                assertTrue(sticker, size.width > 0 && size.height > 0)
                assertEquals(sticker, size.width to size.height, bitmap.width to bitmap.height)
                val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
                assertTrue(sticker, pixels.count { Color.alpha(it) != 0 } > pixels.size / 50)
            }
        }
    }
}
