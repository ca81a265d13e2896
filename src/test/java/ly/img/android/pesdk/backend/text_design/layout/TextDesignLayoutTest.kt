package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.math.ceil

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextDesignLayoutTest {

    @Test
    fun everyDesignLaysOutLinesThatFitTheWidth() {
        val stateHandler = StateHandler(null, object : SettingsList(EditorType.PESDK) {})
        val assets = stateHandler.getStateModel(AssetConfig::class.java)
        RuntimeEnvironment.getApplication().assets.list("fonts")!!.forEach {
            assets.addAsset(FontConfig(it.removeSuffix(".ttf"), Uri.parse("file:///android_asset/fonts/$it")))
        }
        val designs = listOf(
            BlocksTextDesign(), BlocksCondensedTextDesign(), LightTextDesign(), CelebrateTextDesign(),
            CelebrateSimpleTextDesign(), CelebrateDarkTextDesign(), EqualWidthTextDesign(), EqualWidthFatTextDesign(),
            BoldBlockTextDesign(), BoldSimpleTextDesign(), ClassicTextDesign(), MixedTextDesign(),
            OutlinedTextDesign(), SemiConnectedTextDesign(), SharedTextDesign(), StackedTextDesign()
        )
        for (design in designs) {
            design.bindStateHandler(stateHandler)
            for (seed in 1L..3L) {
                design.updateListeners(seed)
                val result = design.layout("We celebrate the summer of our lives together", 1000f)
                val name = "${design.id} seed $seed"
                assertTrue(name, result.textLines.isNotEmpty())
                result.textLines.forEach {
                    assertTrue("$name: ${it.javaClass.simpleName} ${it.bounds}", it.bounds.left >= 0f && it.bounds.right <= 1001f && it.bounds.height() > 0f)
                }
                val bitmap = Bitmap.createBitmap(1000, ceil(result.height).toInt(), Bitmap.Config.ARGB_8888)
                result.draw(Canvas(bitmap), Color.BLACK)
                val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
                assertTrue(name, pixels.any { Color.alpha(it) != 0 })
            }
        }
        // The same seed gives the same layout.
        val design = MixedTextDesign().apply { bindStateHandler(stateHandler) }
        design.updateListeners(5)
        val first = design.layout("one two three four five six seven", 800f).lines.map { it.toList() }
        design.updateListeners(5)
        assertEquals(first, design.layout("one two three four five six seven", 800f).lines.map { it.toList() })
    }
}
