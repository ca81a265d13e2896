/*
 * Robolectric tests of the sticker, text and overlay tools, each opened from a started editor.
 * Extension helpers on SettingsList set up sticker assets and categories before start. Helpers on
 * EditorActivity and AbstractToolPanel open tools, find lists inside the current panel's view, and
 * click entries by item type. Most steps check a field of the selected layer, of the layer list or
 * of OverlaySettings after a click. Undo, redo, accept and the order of steps are checked along
 * the way.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.ui.accept
import ly.img.android.pesdk.ui.click
import ly.img.android.pesdk.ui.indexOf
import ly.img.android.pesdk.ui.openTool
import ly.img.android.pesdk.ui.settings
import ly.img.android.pesdk.ui.settle
import ly.img.android.pesdk.ui.startEditor
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaFormat
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.EditText
import backgroundremoval.BackgroundRemovalState
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.EditorType
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.pngFile
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.BlendModeItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.IconItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.PersonalStickerItem
import ly.img.android.pesdk.ui.panels.item.StickerCategory
import ly.img.android.pesdk.ui.widgets.SeekSlider
import ly.img.android.pesdk.ui.widgets.TrimSlider
import ly.img.android.sdk.config.ConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.annotation.Config

/** The sticker and overlay tools, each opened from the editor's main menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StickerPanelsTest {

    /**
     * A 64 by 64 PNG created with the test instance, used for every sticker, the overlay and the
     * gallery result.
     */
    private val picture = pngFile(64, 64)

    /** A sticker category of the sticker tool holding [stickers], each registered as an asset. */
    private fun SettingsList.stickers(vararg stickers: ImageStickerAsset, personal: Boolean = false) {
        // Each sticker is registered as an asset, so the category items can name it by id.
        stickers.forEach { settings<AssetConfig>().addAsset(it) }
        // Every item uses the asset id as both its id and its name.
        val category = StickerCategory("test_category", "Test", null, stickers.map { ImageStickerItem(it.id, it.id, null) })
        // With personal set, the personal entry comes first, so index 0 of the category list opens
        // the gallery rather than a category.
        settings<UiConfigSticker>().setStickerLists(if (personal) listOf(PersonalStickerItem(), category) else listOf(category))
    }

    /**
     * Reads the list from the panel's view; toolView!! fails if the panel has no view yet.
     */
    private fun AbstractToolPanel.list(id: Int): RecyclerView = toolView!!.findViewById(id)

    /**
     * Clicks the first entry of list 'list' whose OptionItem type is 'type'.
     */
    private fun AbstractToolPanel.clickOption(list: Int, type: Int) = click(list(list), list(list).indexOf { (it as? OptionItem)?.type == type })

    private val EditorActivity.menu get() = stateHandler[UiStateMenu::class]

    /**
     * The cast fails if the selected layer is not an image sticker.
     */
    private val EditorActivity.selectedSticker get() = stateHandler[LayerListSettings::class].selectedLayer as ImageStickerLayerSettings

    /**
     * Image sticker layers in layer list order, so the last one is the top layer.
     */
    private val EditorActivity.stickerLayers get() = stateHandler[LayerListSettings::class].layerSettingsList.filterIsInstance<ImageStickerLayerSettings>()

    /** Adds the sticker at [index] of the test category, which selects it and opens its options. */
    private fun EditorActivity.addSticker(index: Int): AbstractToolPanel {
        // The category is looked up by type, so it is found even when the personal entry comes
        // first.
        val panel = openTool(StickerToolPanel.TOOL_ID)
        val categories = panel.list(R.id.imgly_list_view)
        click(categories, categories.indexOf { it is StickerCategory })
        click(panel.list(R.id.imgly_sticker_grid), index)
        // Read after the grid click, so this returns the panel the click opened.
        return menu.currentPanel
    }

    private fun EditorActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Settles after the click, unlike a bare performClick, so the undo and redo results can be
        // read at once.
        settle()
    }

    @Test
    fun stickerIsAddedFromACategoryAndFromTheGallery() {
        val editor = startEditor { stickers(ImageStickerAsset("test_sticker", ImageSource.create(Uri.fromFile(picture))), personal = true) }
        val options = editor.addSticker(0)
        assertEquals("test_sticker", editor.selectedSticker.currentSticker().id)
        // Picking a sticker goes straight to its options panel.
        assertTrue(options is StickerOptionToolPanel)
        editor.accept()

        // Maps the png extension, so the picked file is seen as an image.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png")
        val panel = editor.openTool(StickerToolPanel.TOOL_ID)
        click(panel.list(R.id.imgly_list_view), 0)
        // Clicking the personal entry starts the pick activity for a result; the test then returns
        // the PNG as that result.
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        settle()

        // One sticker from the category and one from the gallery.
        assertEquals(2, editor.stickerLayers.size)
        val picked = editor.stickerLayers.last().currentSticker()
        assertTrue(picked.isTemporary)
        // The picked image is offered again among the personal stickers.
        val personal = editor.stateHandler[UiConfigSticker::class].findItemById("imgly_sticker_category_personal") as StickerCategory
        // The personal category holds only the picked sticker, under the same id as the new
        // layer's sticker.
        assertEquals(listOf(picked.id), personal.items.map { it.id })
    }

    @Test
    fun aPickedVideoIsRefusedAsSticker() {
        val editor = startEditor { stickers(ImageStickerAsset("test_sticker", ImageSource.create(Uri.fromFile(picture))), personal = true) }
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4")
        val panel = editor.openTool(StickerToolPanel.TOOL_ID)
        click(panel.list(R.id.imgly_list_view), 0)
        val pick = shadowOf(editor).nextStartedActivityForResult
        // The temp file's .mp4 extension maps to video/mp4 through the mapping above.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(java.io.File.createTempFile("clip", ".mp4"))))
        settle()

        assertEquals(editor.getString(R.string.imgly_sticker_toast_image_only), ShadowToast.getTextOfLatestToast())
        // The toast is the only result: no layer is added.
        assertTrue(editor.stickerLayers.isEmpty())
    }

    @Test
    fun stickerOptionsChangeTheSelectedSticker() {
        val source = ImageSource.create(Uri.fromFile(picture))
        val editor = startEditor {
            stickers(
                ImageStickerAsset("solid", source, ImageStickerAsset.StickerOptions.SOLID_STICKER),
                ImageStickerAsset("inked", source, ImageStickerAsset.StickerOptions.COLORIZED_STICKER),
                ImageStickerAsset.fromUri(Uri.fromFile(picture))
            )
            // The quick options are replaced with this list, so each type the test clicks is sure
            // to be there.
            settings<UiConfigSticker>().quickOptionList.apply {
                clear()
                listOf(0, 3, 5, 7, 6).forEach { add(IconItem(it, android.R.string.ok, ImageSource.create(R.drawable.imgly_icon_undo))) }
            }
        }
        val layers = editor.stateHandler[LayerListSettings::class]

        var options = editor.addSticker(0)
        val solid = editor.selectedSticker
        options.clickOption(R.id.imgly_quick_option_list, 3)
        options.clickOption(R.id.imgly_quick_option_list, 5)
        // Type 3 flips the sticker and type 5 turns it by 90 degrees; both act on the selected
        // layer.
        assertTrue(solid.isHorizontalFlipped)
        assertEquals(90f, solid.spriteAngle)
        // Type 1 of the option list opens the tint panel for this solid sticker.
        options.clickOption(R.id.imgly_option_list, 1)
        val tint = editor.menu.currentPanel
        assertTrue(tint is ColorOptionStickerTintToolPanel)
        val colors = tint.list(R.id.imgly_color_list)
        // Kept for the colorize panel below, which is expected to list the red at the same
        // position.
        val red = colors.indexOf { (it as? ColorItem)?.color?.color == 0xffe75050.toInt() }
        click(colors, red)
        assertEquals(0xffe75050.toInt(), solid.solidColor)
        editor.accept()

        // Add leaves the sticker tool open (on the category shown before) to add a sticker on top,
        // which is selected; to front brings the first one back on top, delete removes it.
        options.clickOption(R.id.imgly_quick_option_list, 0)
        // Index 1 of the grid is "inked"; adding it selects it in place of solid.
        click(editor.menu.currentPanel.list(R.id.imgly_sticker_grid), 1)
        val inked = editor.selectedSticker
        assertNotSame(solid, inked)
        layers.selectedLayer = solid
        settle()
        // Selecting solid again opens its options, so the panel is read again before the next
        // clicks.
        options = editor.menu.currentPanel
        options.clickOption(R.id.imgly_quick_option_list, 6)
        // Type 6 moves solid to the end of the layer order, the top.
        assertEquals(listOf(inked, solid), editor.stickerLayers)
        options.clickOption(R.id.imgly_quick_option_list, 7)
        // Type 7 removes solid, and with no sticker selected the menu goes back to its root.
        assertEquals(listOf(inked), editor.stickerLayers)
        assertTrue(editor.menu.isAtRoot())

        options = editor.addSticker(1)
        // The inked sticker has a colorize entry, type 2, instead of tint.
        options.clickOption(R.id.imgly_option_list, 2)
        click(editor.menu.currentPanel.list(R.id.imgly_color_list), red)
        assertEquals(0xffe75050.toInt(), editor.selectedSticker.colorizedColor)
        editor.accept()
        // The first accept closes the colour panel and the second closes the sticker options.
        editor.accept()

        // An uploaded picture's background can be removed once the remover found a foreground in it
        // (told here as the layer's check tells it: Robolectric's bitmaps can't hold its mask).
        options = editor.addSticker(2)
        val uploaded = editor.selectedSticker
        // Sets the state directly, as the comment above says, so that option 15 can take effect.
        uploaded.updateBackgroundRemovalState(BackgroundRemovalState.YES)
        settle()
        options.clickOption(R.id.imgly_option_list, 15)
        assertTrue(uploaded.removeBackground)
        // A second click of option 15 turns the removal off again.
        options.clickOption(R.id.imgly_option_list, 15)
        assertFalse(uploaded.removeBackground)
    }

    /** Texts typed in the text tool and accepted; the [selected] one is tapped, which opens its options. */
    private fun EditorActivity.addTexts(vararg words: String, selected: Int = 0): AbstractToolPanel {
        words.forEach {
            // Each word goes through its own text tool session and accept, which adds one text
            // layer per word.
            openTool(TextToolPanel.TOOL_ID).toolView!!.findViewById<EditText>(R.id.imgly_panel_text_input).setText(it)
            accept()
        }
        // 'selected' indexes the whole layer list, not only the text layers.
        stateHandler[LayerListSettings::class].selectedLayer = stateHandler[LayerListSettings::class].layerSettingsList[selected]
        settle()
        return menu.currentPanel
    }

    @Test
    fun textOptionsChangeTheSelectedText() {
        // Applies a configuration with an empty text section before the editor starts.
        val editor = startEditor { ConfigLoader.readFrom(mapOf("text" to mapOf<String, Any>())).applyOn(this) }
        val layers = editor.stateHandler[LayerListSettings::class]
        val options = editor.addTexts("First", "Second")
        val first = layers.selectedLayer as TextLayerSettings
        // The option list of the text options panel, in this order.
        assertEquals(listOf("Font", "Color", "Background", "Align"), (options.list(R.id.imgly_option_list).adapter as AssetListAdapter).getData().map { (it as PanelItem).name })

        // Type 5 sets the alignment to right; type 2 opens the font panel.
        options.clickOption(R.id.imgly_option_list, 5)
        assertEquals(Paint.Align.RIGHT, first.stickerConfig.align)
        options.clickOption(R.id.imgly_option_list, 2)
        val fonts = editor.menu.currentPanel.list(R.id.imgly_font_list)
        click(fonts, fonts.indexOf { (it as PanelItem).id == "imgly_font_ultra" })
        assertEquals("imgly_font_ultra", first.stickerConfig.font.id)
        editor.accept()
        // Quick option 8 moves the text to the end of the layer list, the top.
        options.clickOption(R.id.imgly_quick_option_list, 8)
        assertSame(first, layers.layerSettingsList.last())

        // Undo steps back over each change.
        options.clickOption(R.id.imgly_quick_option_list, 11)
        assertSame(first, layers.layerSettingsList.first())
        options.clickOption(R.id.imgly_quick_option_list, 11)
        assertEquals("imgly_font_open_sans_bold", first.stickerConfig.font.id)
        options.clickOption(R.id.imgly_quick_option_list, 11)
        assertEquals(Paint.Align.CENTER, first.stickerConfig.align)

        // Type 9 removes the text and leaves the menu at its root; the editor's undo button brings
        // it back.
        options.clickOption(R.id.imgly_quick_option_list, 9)
        assertFalse(first in layers.layerSettingsList)
        assertTrue(editor.menu.isAtRoot())
        editor.findViewById<View>(R.id.imgly_button_undo).performClick()
        assertTrue(first in layers.layerSettingsList)
    }

    @Test
    fun textColoursAreChosenInTheirPanels() {
        val editor = startEditor()
        val options = editor.addTexts("Hi")
        val text = editor.stateHandler[LayerListSettings::class].selectedLayer as TextLayerSettings
        // Type 3 opens the text colour panel and type 4 opens the background colour panel; each is
        // accepted on its own.
        options.clickOption(R.id.imgly_option_list, 3)
        val colors = editor.menu.currentPanel.list(R.id.imgly_color_list)
        click(colors, colors.indexOf { (it as? ColorItem)?.color?.color == 0xffe75050.toInt() })
        editor.accept()
        options.clickOption(R.id.imgly_option_list, 4)
        val backgrounds = editor.menu.currentPanel.list(R.id.imgly_color_list)
        click(backgrounds, backgrounds.indexOf { (it as? ColorItem)?.color?.color == Color.BLACK })
        editor.accept()
        assertEquals(0xffe75050.toInt(), text.stickerConfig.color)
        assertEquals(Color.BLACK, text.stickerConfig.backgroundColor)

        // Undo works newest first: the background goes back to transparent, then the text colour
        // to white.
        options.clickOption(R.id.imgly_quick_option_list, 11)
        assertEquals(Color.TRANSPARENT, text.stickerConfig.backgroundColor)
        options.clickOption(R.id.imgly_quick_option_list, 11)
        assertEquals(Color.WHITE, text.stickerConfig.color)
    }

    @Test
    fun addingAStickerAndMovingItAreUndoSteps() {
        val editor = startEditor { stickers(ImageStickerAsset("test_sticker", ImageSource.create(Uri.fromFile(picture)))) }
        editor.addSticker(0)
        val sticker = editor.selectedSticker
        editor.accept()
        // Undo removes the added sticker; redo brings back the same layer object.
        editor.tap(R.id.imgly_button_undo)
        assertTrue(editor.stickerLayers.isEmpty())
        editor.tap(R.id.imgly_button_redo)
        assertEquals(listOf(sticker), editor.stickerLayers)

        // A drag on the stage moves the selected sticker as a step of its own: undoing a later flip keeps the move.
        editor.stateHandler[LayerListSettings::class].selectedLayer = sticker
        settle()
        val stage = editor.findViewById<View>(R.id.imgly_layer_canvas)
        val time = SystemClock.uptimeMillis()
        // Down at the stage centre, then 20 and 40 pixels to the right, 20 ms apart, with the y
        // position fixed.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_UP to 40f).forEachIndexed { i, (action, dx) ->
            stage.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, stage.width / 2f + dx, stage.height / 2f, 0))
        }
        settle()
        editor.menu.currentPanel.clickOption(R.id.imgly_quick_option_list, 3)
        // In the sticker quick options, type 9 undoes the flip of type 3 but leaves the move in
        // place.
        editor.menu.currentPanel.clickOption(R.id.imgly_quick_option_list, 9)
        assertFalse(sticker.isHorizontalFlipped)
        // spriteX is relative to the stage width: the centre, 0.5, plus 40 pixels. For example, an
        // 800-pixel stage gives 0.55.
        assertEquals(0.5 + 40.0 / stage.width, sticker.spriteX, 0.01)
    }

    @Test
    fun spriteDurationSetsWhenAStickerShowsInTheVideo() {
        val video = Uri.fromFile(java.io.File.createTempFile("video", ".mp4"))
        // Gives the temp file a 10-second AVC track at 10 frames per second, so the video editor
        // can read a duration.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video, null), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240).apply {
            setLong(MediaFormat.KEY_DURATION, 10_000_000L)
            setInteger(MediaFormat.KEY_FRAME_RATE, 10)
        }, ByteArray(64))
        val editor = startEditor(EditorType.VESDK, video) { stickers(ImageStickerAsset("test_sticker", ImageSource.create(Uri.fromFile(picture)))) }

        val options = editor.addSticker(0)
        val sticker = editor.selectedSticker
        // Option 16 opens the sprite duration panel.
        options.clickOption(R.id.imgly_option_list, 16)
        val panel = editor.menu.currentPanel
        assertTrue(panel is ly.img.android.pesdk_mobile_ui_sprite_duration.panels.SpriteDurationToolPanel)
        // The start handle is pulled into the clip: the sticker shows from then on.
        val slider = panel.toolView!!.findViewById<TrimSlider>(R.id.imgly_trim_sprite_slider).apply { layout(0, 0, 1024, 40) }
        // Pressed at x 6, the left end, then dragged right and released at 406, about two fifths
        // of the width.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 6f, 20f, 0))
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200f, 20f, 0))
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 406f, 20f, 0))
        editor.accept()

        // Taken as nanoseconds, the bounds are 1 s and 9 s of the 10 s clip, so the start moved
        // into the clip but not to either end.
        assertTrue(sticker.startTime in 1_000_000_000L until 9_000_000_000L)
    }

    @Test
    fun overlayIsChosenWithBlendModeAndOpacity() {
        // One overlay item as the configuration map expects it, with multiply as its default blend
        // mode.
        val item = mapOf("identifier" to "test_overlay", "name" to "Overlay", "overlayURI" to Uri.fromFile(picture).toString(), "defaultBlendMode" to "multiply")
        val editor = startEditor { ConfigLoader.readFrom(mapOf("overlay" to mapOf("items" to arrayListOf(item)))).applyOn(this) }
        val panel = editor.openTool("imgly_tool_overlay")
        // Clicking index 1 selects test_overlay, which also takes its blend mode from the
        // configuration.
        click(panel.list(R.id.imgly_list_overlay), 1)
        val overlay = editor.stateHandler[OverlaySettings::class]
        assertEquals("test_overlay", overlay.overlayAsset.id)
        assertEquals(BlendMode.MULTIPLY, overlay.blendMode)

        val blendModes = panel.list(R.id.imgly_blend_mode_list)
        click(blendModes, blendModes.indexOf { (it as? BlendModeItem)?.mode == BlendMode.SCREEN })
        val slider = panel.toolView!!.findViewById<SeekSlider>(R.id.imgly_seek_slider)
        val time = SystemClock.uptimeMillis()
        // Down and up at a quarter of the slider's width, so the intensity should come out near
        // 0.25.
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, slider.width * 0.25f, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, slider.width * 0.25f, slider.height / 2f, 0))
        editor.accept()

        assertEquals(BlendMode.SCREEN, overlay.blendMode)
        assertEquals(0.25f, overlay.intensity, 0.02f)
        // After accept, the overlay, its blend mode and its intensity are all kept.
        assertEquals("test_overlay", overlay.overlayAsset.id)
    }
}
