/*
 * Checks that IMGLYFileReader turns a version 3.0.0 serialized edit into editor settings. Each
 * test writes the JSON of one or more operations. read() wraps them in a file with version and
 * platform metadata, registers any assets the operations name by identifier, and reads the file
 * against a 1000 x 500 PNG from pngFile. The test then queries the resulting SettingsList for the
 * settings class the operation fills, or uses layer() to get the single layer of a type. Expected
 * pixel-based values, such as the crop aspect and the padding share, are derived from that 1000 x
 * 500 size.
 */
package ly.img.android.serializer._3

import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import filter.ColorFilterAsset
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.obtainSettings
import ly.img.android.pesdk.backend.pngFile
import ly.img.android.pesdk.backend.text_design.layout.BlocksTextDesign
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.sqrt

/**
 * Robolectric supplies Color, Paint and Uri on the JVM, and the plain Application keeps the app's
 * own application class out of these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IMGLYFileReaderTest {

    /** A 1000 x 500 photo's settings with the saved edit of [operations] read into them. */
    private fun read(vararg operations: String, assets: AssetConfig.() -> Unit = {}): SettingsList {
        val settingsList = object : SettingsList(EditorType.PESDK) {}
        // Assets are added before the read, so the filter or sticker identifiers in the JSON can
        // be matched to them while reading.
        settingsList.assetConfig.assets()
        // The default ", " separator of joinToString makes the operations a valid JSON array, and
        // no operations give an empty one.
        val file = """{"version": "3.0.0", "meta": {"platform": "android"}, "operations": [${operations.joinToString()}]}"""
        // The 1000 x 500 source fixes the image size that the pixel values in the operations are
        // measured against.
        IMGLYFileReader(settingsList).readJson(file, Uri.fromFile(pngFile(1000, 500)), false)
        return settingsList
    }

    /**
     * Puts every options object into one sprite operation as a sprite of the same type, in the
     * given order. The padding test relies on that order.
     */
    private fun sprite(type: String, vararg options: String) =
        """{"type": "sprite", "options": {"sprites": [${options.joinToString { """{"type": "$type", "options": $it}""" }}]}}"""

    /**
     * single() fails the test unless exactly one layer of type T was created.
     */
    private inline fun <reified T> SettingsList.layer() = obtainSettings<LayerListSettings>().layerSettingsList.filterIsInstance<T>().single()

    @Test
    fun adjustmentsAreRead() {
        val settings = read("""{"type": "adjustments", "options": {"brightness": 0.2, "contrast": 0.3, "gamma": -0.4}}""")
            .obtainSettings<ColorAdjustmentSettings>()
        // Brightness is expected unchanged, while contrast 0.3 and gamma -0.4 are expected to
        // arrive as 0.6 and 0.8, so the reader converts these two from the file's scale.
        assertEquals(listOf(0.2f, 0.6f, 0.8f), listOf(settings.brightness, settings.contrast, settings.gamma))
    }

    @Test
    fun filterIsRead() {
        // The identifier "warm" resolves only because an asset with that id is registered here.
        val settings = read("""{"type": "filter", "options": {"identifier": "warm", "intensity": 0.7}}""") {
            addAsset(ColorFilterAsset("warm", Color.YELLOW, Color.BLUE))
        }.obtainSettings<FilterSettings>()
        assertEquals("warm", settings.getFilterAsset().id)
        assertEquals(0.7f, settings.filterIntensity)
    }

    @Test
    fun cropTurnAndStraighteningAreRead() {
        // Turned by 90°, the middle half of the wide photo is the square crop.
        val settings = read(
            """{"type": "orientation", "options": {"rotation": 90}}""",
            """{"type": "transform", "options": {"start": {"x": 0.25, "y": 0}, "end": {"x": 0.75, "y": 1}, "rotation": ${Math.PI / 36}}}"""
        ).obtainSettings<TransformSettings>()
        assertEquals(90, settings.angle)
        // π/36 rad is 5°, so the expected rotation of 95 is the 90° turn plus the straightening.
        assertEquals(95f, settings.rotation, 1e-4f)
        // x from 0.25 to 0.75 of 1000 px is 500 px wide, and y from 0 to 1 is the full 500 px
        // high, so the aspect is 1:1.
        assertEquals("imgly_crop_1_1", settings.cropAspect.id)
    }

    @Test
    fun textIsRead() {
        val text = read(sprite("text", """{"text": "Hello", "alignment": "left", "fontIdentifier": "imgly_font_open_sans_bold",
            "color": {"rgba": [1, 0, 0, 1]}, "position": {"x": 0.25, "y": 0.5}, "fontSize": 0.1, "maxWidth": 0.5}""")).layer<TextLayerSettings>()
        assertEquals(listOf("Hello", Paint.Align.LEFT, Color.RED), text.stickerConfig.let { listOf(it.text, it.align, it.color) })
        // The position, font size and maximum width are expected as the same shares of the image
        // the file gives, as doubles.
        assertEquals(listOf(0.25, 0.5, 0.1, 0.5), listOf(text.spriteX, text.spriteY, text.clampedTextSize, text.stickerWidth))
    }

    @Test
    fun textDesignIsRead() {
        val design = read(sprite("textDesign", """{"identifier": "${BlocksTextDesign.ID}", "text": "Summer days", "seed": 7,
            "color": {"rgba": [0, 0, 1, 1]}, "position": {"x": 0.5, "y": 0.25}, "rotation": ${Math.PI / 2}, "width": 0.5}""")).layer<TextDesignLayerSettings>()
        // listOf<Any> with 7L needs the seed as a Long, because an Int 7 would not be equal. The
        // rgba [0, 0, 1, 1] is expected as Color.BLUE.
        assertEquals(listOf<Any>(BlocksTextDesign.ID, "Summer days", 7L, Color.BLUE), listOf(design.stickerConfigNonNull.id, design.text, design.seed, design.color))
        // π/2 rad is expected as 90 degrees.
        assertEquals(listOf(0.5, 0.25, 90.0), listOf(design.spriteX, design.spriteY, design.spriteAngle.toDouble()))
    }

    @Test
    fun stickerIsRead() {
        val sticker = read(sprite("sticker", """{"identifier": "star", "position": {"x": 0.25, "y": 0.375}, "dimensions": {"x": 0.25, "y": 0.125},
            "flipHorizontally": true, "alpha": 0.5, "tintColor": {"rgba": [0, 1, 0, 1]}, "tintMode": "solid"}""")) {
            // The identifier "star" resolves only through this asset, which draws a platform
            // drawable.
            addAsset(ImageStickerAsset("star", android.R.drawable.star_on, null))
        }.layer<ImageStickerLayerSettings>()
        assertEquals("star", sticker.stickerConfigValue?.id)
        // dimensions.x of 0.25 is expected as the sticker size; dimensions.y is not checked.
        assertEquals(listOf(0.25, 0.375, 0.25), listOf(sticker.spriteX, sticker.spriteY, sticker.clampedStickerSize()))
        // With tintMode "solid", the green rgba tint is expected as solidColor.
        assertEquals(listOf<Any>(true, 0.5f, Color.GREEN), listOf(sticker.isHorizontalFlipped, sticker.alpha, sticker.solidColor))
    }

    @Test
    fun brushPathIsRead() {
        val brush = read(sprite("brush", """{"paths": [{"points": [{"x": 0, "y": 0}, {"x": 0.5, "y": 1}],
            "brush": {"size": 0.02, "hardness": 0.5, "color": {"rgba": [0, 0, 1, 1]}}}]}""")).layer<BrushSettings>()
        val chunk = brush.obtainPainting().paintChunks.single()
        // The two points come back flattened into x, y pairs with the same values as in the file.
        assertArrayEquals(floatArrayOf(0f, 0f, 0.5f, 1f), chunk.points, 1e-6f)
        // The saved size of 0.02 is expected halved to 0.01, while hardness and colour pass
        // unchanged.
        assertEquals(listOf(0.01, 0.5, Color.BLUE), chunk.paintStyle.let { listOf(it.size, it.hardness, it.color) })
    }

    @Test(expected = IllegalArgumentException::class)
    fun aFileOfAnotherVersionIsRefused() {
        // Only version 3.0.0 is accepted, so reading 2.1.0 is expected to throw
        // IllegalArgumentException.
        IMGLYFileReader(object : SettingsList(EditorType.PESDK) {}).readJson("""{"version": "2.1.0", "operations": []}""", Uri.fromFile(pngFile(10, 10)), false)
    }

    @Test
    fun invertedTextDesignPaddingInPixelsBecomesAShareOfTheShorterImageSide() {
        val design = """{"identifier": "${BlocksTextDesign.ID}", "text": "Hi", "inverted": true, "position": {"x": 0.5, "y": 0.5}, "width": 0.5"""
        // Puts two inverted designs in one sprite operation: the first has a padding of 50 px and
        // the second has none.
        val settings = read(sprite("textDesign", "$design, \"padding\": 50}", "$design}"))
        // The destructuring takes the layers in list order, and the test expects that order to
        // match the sprite order in the operation.
        val (padded, unpadded) = settings.obtainSettings<LayerListSettings>().layerSettingsList.filterIsInstance<TextDesignLayerSettings>()
        assertTrue(padded.isInverted)
        // 50 px over the shorter side of 500 px gives 0.1. For the unpadded layer below, the 1000
        // x 500 diagonal of about 1118.03 px, doubled and divided by 500, gives about 4.472.
        assertEquals(0.1, padded.scaledPadding, 1e-9)
        // Without a padding, the colour reaches twice the image's diagonal from the text.
        assertEquals(2 * sqrt(1000.0 * 1000 + 500 * 500) / 500, unpadded.scaledPadding, 1e-9)
    }
}
