/*
 * Feeds ConfigLoader.readFrom plain maps shaped like parsed JSON and applies the result to a fresh
 * photo-editor SettingsList. Each test then reads settings models back to check that a
 * configuration section lands where it should. The snapping section writes static fields on layer
 * classes rather than the settings list, so that test saves and restores those statics. The @After
 * hook resets the emoji flag as well. Bad input surfaces as exceptions: readFrom throws
 * IOException for an unknown tool, and applied throws RuntimeException for an overlay with no
 * image.
 */
package ly.img.android.sdk.config

import ly.img.android.EditorType
import ly.img.android.pesdk.backend.layer.FallbackSpriteLayer
import ly.img.android.pesdk.backend.layer.SnapLayer
import ly.img.android.pesdk.backend.layer.TextLayer
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.OverlayConfig
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputMode
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.WatermarkSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.StickerCategory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConfigurationTest {

    /**
     * Each call builds a new anonymous PESDK SettingsList, so tests never share settings state.
     */
    private fun applied(map: Map<String, Any>): SettingsList =
        object : SettingsList(EditorType.PESDK) {}.also { ConfigLoader.readFrom(map).applyOn(it) }

    /**
     * The reified type is used to look up the model by class and cast it.
     */
    private inline fun <reified T : Any> SettingsList.model(): T = getSettings(T::class.java) as T

    /** Every applied configuration writes the text layers' emoji flag (false unless it allows them). */
    @After
    fun allowEmojisAgain() {
        // Without this reset, a test that applied a configuration would leave emojis off for later
        // tests in the same process.
        TextLayer.allowEmojis = true
    }

    @Test
    fun mainMenuShowsTheConfiguredToolsInOrder() {
        // Tool names map to tool ids; for example "sticker" becomes imgly_tool_sticker_selection.
        val settings = applied(mapOf("tools" to arrayListOf("text", "brush", "trim", "sticker")))

        // Trim is a video tool, so the photo editor leaves it out.
        assertEquals(
            listOf("imgly_tool_text", "imgly_tool_brush", "imgly_tool_sticker_selection"),
            settings.model<UiConfigMainMenu>().toolList.map { it.id }
        )
    }

    @Test
    fun stickerCategoriesComeFromTheMap() {
        // personalStickers true puts the personal list first; a category with a known identifier
        // takes the configured name, and a new one carries its own items.
        val settings = applied(mapOf("sticker" to mapOf(
            "personalStickers" to true,
            "categories" to arrayListOf(
                mapOf("identifier" to "imgly_sticker_category_smart", "name" to "Clocks"),
                mapOf("identifier" to "mine", "name" to "Mine", "items" to arrayListOf(
                    mapOf("identifier" to "my_star", "stickerURI" to "file:///data/star.png", "tintMode" to "solid")
                ))
            )
        )))

        val lists = settings.model<UiConfigSticker>().stickerLists
        assertEquals(listOf("imgly_sticker_personal", "imgly_sticker_category_smart", "mine"), lists.map { it.id })
        assertEquals("Clocks", lists[1].name)
        assertEquals(listOf("my_star"), (lists[2] as StickerCategory).items.map { it.id })
        val asset = settings.assetConfig.getAssetById(ImageStickerAsset::class.java, "my_star")
        // The tintMode "solid" maps to SOLID_STICKER.
        assertEquals(ImageStickerAsset.StickerOptions.SOLID_STICKER, asset!!.options)
    }

    @Test
    fun overlayItemsFollowTheNoneEntry() {
        val settings = applied(mapOf("overlay" to mapOf("items" to arrayListOf(
            mapOf("identifier" to "ov1", "name" to "Ov", "overlayURI" to "file:///data/ov.png", "defaultBlendMode" to "multiply")
        ))))

        // The none entry comes before the configured overlay.
        assertEquals(listOf("imgly_overlay_none", "ov1"), settings.model<UiConfigOverlay>().overlays.map { it.id })
        val asset = settings.assetConfig.getAssetById(OverlayConfig::class.java, "ov1")
        // "multiply" from defaultBlendMode becomes MULTIPLY.
        assertEquals(BlendMode.MULTIPLY, asset!!.blendMode)
    }

    @Test(expected = RuntimeException::class)
    fun overlayItemWithoutImageIsRefused() {
        // This item has no overlayURI, and building the settings fails.
        applied(mapOf("overlay" to mapOf("items" to arrayListOf(mapOf("identifier" to "ov1")))))
    }

    @Test
    fun exportTakesFormatQualityAndFileName() {
        // The filename is split at its last slash into folder and name, force true gives
        // EXPORT_ALWAYS, and quality 0.8 becomes 80.
        val settings = applied(mapOf("export" to mapOf(
            "force" to true,
            "filename" to "/sdcard/Pictures/holiday",
            "image" to mapOf("format" to "image/png", "quality" to 0.8)
        )))

        val save = settings.model<PhotoEditorSaveSettings>()
        assertEquals(ExportFormat.IMAGE_PNG, save.exportFormat)
        // The quality is stored even though the format is PNG.
        assertEquals(80, save.jpegQuality)
        assertEquals(OutputMode.EXPORT_ALWAYS, save.outputMode)
        assertEquals("/sdcard/Pictures", save.outputFolder)
        assertEquals("holiday", save.outputName)
    }

    @Test
    fun watermarkIsSet() {
        // "bottomLeft" maps to BOTTOM_LEFT, and inset 0.7 becomes 0.5 after clamping.
        val settings = applied(mapOf("watermark" to mapOf(
            "watermarkURI" to "file:///data/logo.png", "size" to 0.3, "inset" to 0.7, "alignment" to "bottomLeft"
        )))

        val watermark = settings.model<WatermarkSettings>()
        assertNotNull(watermark.image)
        assertEquals(0.3f, watermark.getSize(), 0f)
        // The inset is clamped to half the output.
        assertEquals(0.5f, watermark.getInset(), 0f)
        assertEquals(WatermarkSettings.Alignment.BOTTOM_LEFT, watermark.alignment)
    }

    @Test
    fun themeAndCustomThemesAreRead() {
        // The tint color is an RGB list of fractions, so 1, 0, 0 yields Color.RED.
        val configuration = ConfigLoader.readFrom(mapOf(
            "theme" to "dark",
            "custom" to mapOf("themes" to mapOf("brand" to mapOf("tintColor" to arrayListOf(1.0, 0.0, 0.0))))
        ))
        configuration.applyOn(object : SettingsList(EditorType.PESDK) {})

        // The theme values are read from the configuration object itself, not from the settings
        // list it was applied to.
        assertEquals("dark", configuration.theme)
        assertEquals(android.graphics.Color.RED, configuration.custom!!.themes["brand"]!!.tintColor!!.value)
    }

    @Test
    fun snappingReachesTheLayers() {
        // The current statics are saved so the finally block can put them back whatever the test
        // does.
        val points = TextLayer.SORTED_ROTATION_SNAP_POINTS
        val range = TextLayer.SNAP_RANGE_IN_DP
        try {
            applied(mapOf("snapping" to mapOf(
                "rotation" to mapOf("snapToAngles" to arrayListOf(180.0, 0.0, 270.0, 90.0)),
                "position" to mapOf("snapToTop" to 0.1, "snapToHorizontalCenter" to false, "threshold" to 12)
            )))

            // The angles arrive sorted ascending, and they reach FallbackSpriteLayer as well.
            assertArrayEquals(floatArrayOf(0f, 90f, 180f, 270f), FallbackSpriteLayer.SORTED_ROTATION_SNAP_POINTS, 0f)
            // snapToTop 0.1 lands on SnapLayer, and threshold 12 becomes the snap range in dp.
            assertEquals(0.1f, SnapLayer.snapTop, 0f)
            assertFalse(TextLayer.SNAP_HORIZONTAL_CENTER)
            assertEquals(12f, TextLayer.SNAP_RANGE_IN_DP, 0f)
        } finally {
            // The saved points and range are restored on all three layer classes; top is set to
            // NaN and horizontal centering to true, so later tests start from these values.
            TextLayer.SORTED_ROTATION_SNAP_POINTS = points; FallbackSpriteLayer.SORTED_ROTATION_SNAP_POINTS = points
            SnapLayer.sortedRotationSnapPoints = points
            TextLayer.SNAP_RANGE_IN_DP = range; FallbackSpriteLayer.SNAP_RANGE_IN_DP = range; SnapLayer.SNAP_RANGE_IN_DP = range
            TextLayer.SNAP_TOP = Float.NaN; FallbackSpriteLayer.SNAP_TOP = Float.NaN; SnapLayer.snapTop = Float.NaN
            TextLayer.SNAP_HORIZONTAL_CENTER = true; FallbackSpriteLayer.SNAP_HORIZONTAL_CENTER = true; SnapLayer.snapHorizontalCenter = true
        }
    }

    @Test
    fun packFontsBecomeFontAssets() {
        // Even an empty configuration registers the pack fonts.
        val settings = applied(emptyMap())

        // Text designs and smart stickers look their fonts up by id.
        assertNotNull(settings.assetConfig.getAssetById(FontConfig::class.java, "imgly_font_bungee_inline"))
        assertNotNull(settings.assetConfig.getAssetById(FontConfig::class.java, "imgly_font_ostrich_sans_heavy"))
    }

    @Test
    fun trimDurationsTakeWholeSeconds() {
        // The trim section is only read, not applied, and its whole seconds come back as doubles.
        val trim = ConfigLoader.readFrom(mapOf("trim" to mapOf("minimumDuration" to 2, "maximumDuration" to 30))).trim!!

        assertEquals(2.0, trim.minimumDuration!!, 0.0)
        assertEquals(30.0, trim.maximumDuration!!, 0.0)
    }

    @Test(expected = IOException::class)
    fun unknownToolIsRefused() {
        // "paint" is not a tool name, so readFrom fails before anything can be applied.
        ConfigLoader.readFrom(mapOf("tools" to arrayListOf("text", "paint")))
    }
}
