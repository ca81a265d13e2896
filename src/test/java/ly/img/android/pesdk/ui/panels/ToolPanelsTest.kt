/*
 * Drives the editor's tool panels under Robolectric and checks the state each one leaves behind.
 * Each test starts an editor with the shared startEditor helper and opens a tool from the main
 * menu. It then works the panel's lists, sliders and buttons, or the stage through synthetic touch
 * events, and reads settings from editor.stateHandler. settle follows each input so queued
 * main-thread work runs before the assertions, and idleUntil waits on state filled off the main
 * thread, such as the fitted image rectangle. One test replaces GL pixel reads with the
 * MagentaFrames shadow so the colour pipette has a colour to read.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.ui.accept
import ly.img.android.pesdk.ui.click
import ly.img.android.pesdk.ui.indexOf
import ly.img.android.pesdk.ui.openTool
import ly.img.android.pesdk.ui.settings
import ly.img.android.pesdk.ui.settle
import ly.img.android.pesdk.ui.startEditor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.opengl.GLES20
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import filter.ColorFilterAsset
import ly.img.android.R
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.backend.model.config.FrameConfig
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.ColorPipetteState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.text_design.layout.BlocksTextDesign
import ly.img.android.pesdk.backend.text_design.layout.OutlinedTextDesign
import ly.img.android.pesdk.backend.views.EditorStageView
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.model.state.UiConfigFrame
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.panels.item.AssetItemData
import ly.img.android.pesdk.ui.panels.item.ColorHeaderItem
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.FilterItemData
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.widgets.SeekSlider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20
import java.nio.Buffer
import java.nio.ByteBuffer

/** Each tool opened from the editor's main menu changes its settings or layer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ToolPanelsTest {

    /**
     * Finds a RecyclerView inside the panel's own view, the panel's main list unless another id is
     * given; the !! fails if the panel has no view yet, so call it only once the tool is open.
     */
    private fun AbstractToolPanel.list(id: Int = R.id.imgly_panel_list): RecyclerView = toolView!!.findViewById(id)

    /** Drags [slider] to the fraction [at] of its width and lets go. */
    private fun drag(slider: SeekSlider, at: Float) {
        // Down and up share one x and come 10 ms apart with no move between them, so the slider
        // has to take the value at the touched point; at 0.25 on a 400 px wide slider the touch
        // lands at x = 100, at mid height.
        val time = SystemClock.uptimeMillis()
        val x = slider.width * at
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
        // Lets the slider's change reach the settings before the caller reads them.
        settle()
    }

    /**
     * Picks the 1:1 aspect, rotates once and flips once, then accepts; the test expects a 300 by
     * 300 export and one rotate click to leave the angle at 270.
     */
    @Test
    fun transformSetsAspectTurnsAndFlips() {
        val editor = startEditor()
        // openTool returns the opened panel, whose list and buttons the test then clicks.
        val panel = editor.openTool(TransformToolPanel.TOOL_ID)
        click(panel.list(), panel.list().indexOf { (it as? PanelItem)?.id == "imgly_crop_1_1" })
        panel.toolView!!.findViewById<View>(R.id.imgly_transform_rotate).performClick()
        panel.toolView!!.findViewById<View>(R.id.imgly_transform_flip).performClick()
        editor.accept()

        val transform = editor.stateHandler[TransformSettings::class]
        assertEquals("imgly_crop_1_1", transform.cropAspect.id)
        assertEquals(300, transform.exportSize.width)
        assertEquals(300, transform.exportSize.height)
        assertEquals(270, transform.angle)
        assertTrue(transform.isCropFlipped())
    }

    /**
     * Clicking the same aspect entry twice: the first click sets 16:9, the second turns it into
     * 9:16, after which the export height is expected to be 300.
     */
    @Test
    fun aspectChosenAgainTurnsToItsInverse() {
        val editor = startEditor()
        val panel = editor.openTool(TransformToolPanel.TOOL_ID)
        val entry = panel.list().indexOf { (it as? PanelItem)?.id == "imgly_crop_16_9" }
        click(panel.list(), entry)
        assertEquals("imgly_crop_16_9", editor.stateHandler[TransformSettings::class].cropAspect.id)
        click(panel.list(), entry)
        assertEquals("imgly_crop_9_16", editor.stateHandler[TransformSettings::class].cropAspect.id)
        assertEquals(300, editor.stateHandler[TransformSettings::class].exportSize.height)
    }

    /**
     * Typing into the text panel and then cancelling must leave the layer list empty.
     */
    @Test
    fun cancelledTextToolLeavesNoLayer() {
        val editor = startEditor()
        editor.openTool(TextToolPanel.TOOL_ID)
        editor.stateHandler[UiStateMenu::class].currentPanel.type("Hi")
        // Cancel, not accept, closes the tool, so the typed text must be dropped.
        editor.findViewById<View>(R.id.imgly_button_cancel).performClick()
        settle()
        assertTrue(editor.stateHandler[LayerListSettings::class].layerSettingsList.isEmpty())
    }

    /**
     * Registers one colour filter asset and makes it the only filter entry, so it sits at list
     * position 0.
     */
    @Test
    fun filterIsChosenWithItsIntensity() {
        val editor = startEditor {
            settings<AssetConfig>().addAsset(ColorFilterAsset("test_filter", 0xFF336699.toInt(), 0xFF000000.toInt()))
            settings<UiConfigFilter>().setFilters(listOf(FilterItemData("test_filter", "Test")))
        }
        val panel = editor.openTool(FilterToolPanel.TOOL_ID)
        click(panel.list(), 0)
        drag(panel.toolView!!.findViewById(R.id.imgly_panel_slider), 0.25f)
        // The entry's label shows the intensity as a rounded percent: 0.25 gives Math.round(25.0)
        // = 25 and the text 25%.
        val percent = Math.round(editor.stateHandler[FilterSettings::class].filterIntensity * 100)
        assertEquals("$percent%", panel.list().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.value).text)
        editor.accept()

        val filter = editor.stateHandler[FilterSettings::class]
        assertEquals("test_filter", filter.getFilterAsset().id)
        // The slider was dragged to a quarter of its width, so the intensity is expected within
        // 0.02 of 0.25.
        assertEquals(0.25f, filter.filterIntensity, 0.02f)
    }

    @Test
    fun adjustmentSliderSetsItsValueAndResetClearsAll() {
        val editor = startEditor()
        val panel = editor.openTool(AdjustmentToolPanel.TOOL_ID)
        val adjustments = editor.stateHandler[ColorAdjustmentSettings::class]
        // 7 is brightness, 3 gamma (neutral at 1).
        click(panel.list(), panel.list().indexOf { (it as? OptionItem)?.type == 7 })
        // The shared slider acts on whichever option was clicked last: brightness gets this 0.75
        // drag, gamma the 0.25 drag below.
        drag(panel.toolView!!.findViewById(R.id.imgly_panel_slider), 0.75f)
        click(panel.list(), panel.list().indexOf { (it as? OptionItem)?.type == 3 })
        drag(panel.toolView!!.findViewById(R.id.imgly_panel_slider), 0.25f)
        // Both values are expected within 0.1 of 0.5.
        assertEquals(0.5f, adjustments.brightness, 0.1f)
        assertEquals(0.5f, adjustments.gamma, 0.1f)

        // The entry of type 14 is expected to put every adjustment back: brightness to 0 and gamma
        // to its neutral 1.
        click(panel.list(), panel.list().indexOf { (it as? OptionItem)?.type == 14 })
        assertEquals(0f, adjustments.brightness)
        assertEquals(1f, adjustments.gamma)
    }

    /**
     * Rotates in one tool, then raises brightness in a second; one undo must revert only the
     * second tool, so brightness returns to 0 while the angle keeps the 270 from the rotation.
     */
    @Test
    fun undoGivesASecondToolsSettingsBackTheirValuesBeforeIt() {
        val editor = startEditor()
        editor.openTool(TransformToolPanel.TOOL_ID).toolView!!.findViewById<View>(R.id.imgly_transform_rotate).performClick()
        editor.accept()
        val panel = editor.openTool(AdjustmentToolPanel.TOOL_ID)
        click(panel.list(), panel.list().indexOf { (it as? OptionItem)?.type == 7 })
        drag(panel.toolView!!.findViewById(R.id.imgly_panel_slider), 0.75f)
        editor.accept()

        editor.findViewById<View>(R.id.imgly_button_undo).performClick()
        settle()
        assertEquals(0f, editor.stateHandler[ColorAdjustmentSettings::class].brightness)
        assertEquals(270, editor.stateHandler[TransformSettings::class].angle)
    }

    @Test
    fun focusModeIsChosen() {
        val editor = startEditor()
        val panel = editor.openTool(FocusToolPanel.TOOL_ID)
        // List position 3 is expected to hold the linear focus mode.
        click(panel.list(), 3)
        editor.accept()
        assertEquals(FocusSettings.FocusType.LINEAR, editor.stateHandler[FocusSettings::class].type)
    }

    /**
     * Registers a frame asset and a one-entry frame list; choosing it must set the frame in
     * FrameSettings and also put FrameSettings into the layer list.
     */
    @Test
    fun frameIsSetAndItsLayerAdded() {
        val editor = startEditor {
            settings<AssetConfig>().addAsset(FrameConfig("test_frame", null, 0.2f))
            settings<UiConfigFrame>().setFrameList(listOf(AssetItemData("test_frame", "Frame", null)))
        }
        val panel = editor.openTool(FrameOptionToolPanel.TOOL_ID)
        click(panel.list(), 0)
        editor.accept()

        val frame = editor.stateHandler[FrameSettings::class]
        assertEquals("test_frame", frame.getFrameAsset().id)
        assertTrue(frame in editor.stateHandler[LayerListSettings::class].layerSettingsList)
    }

    /**
     * Sets the text of the panel's input field directly, without key events; the tests call it on
     * the panel UiStateMenu reports as current.
     */
    private fun AbstractToolPanel.type(text: String) {
        toolView!!.findViewById<EditText>(R.id.imgly_panel_text_input).setText(text)
    }

    @Test
    fun textIsAddedAndEdited() {
        val editor = startEditor()
        // Waits until the image rectangle is wider than 1 px, which is filled in off the main
        // thread.
        idleUntil { editor.stateHandler[EditorShowState::class].getImageRect().width() > 1 }
        val layers = editor.stateHandler[LayerListSettings::class]
        editor.openTool(TextToolPanel.TOOL_ID)
        editor.stateHandler[UiStateMenu::class].currentPanel.type("Hi")
        editor.accept()
        // single() fails unless accepting added exactly one layer.
        val layer = layers.layerSettingsList.single() as TextLayerSettings
        assertEquals("Hi", layer.stickerConfig.text)
        // The layer's font must be the very instance AssetConfig holds under that id.
        assertSame(layer.stickerConfig.font, editor.stateHandler[AssetConfig::class].getAssetById(FontConfig::class.java, layer.stickerConfig.font.id))

        // Selecting the layer opens its options; a double tap on it opens the text tool on it.
        layers.selectedLayer = layer
        settle()
        val stage = editor.findViewById<View>(R.id.imgly_layer_canvas)
        val time = SystemClock.uptimeMillis()
        // Two down/up pairs 50 ms apart at the stage centre make a double tap on the selected
        // layer there.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            stage.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50L, action, stage.width / 2f, stage.height / 2f, 0))
        }
        settle()
        editor.stateHandler[UiStateMenu::class].currentPanel.type("Hello")
        editor.accept()
        // Editing replaces the text of the existing layer; single() fails if a second layer was
        // added instead.
        assertEquals("Hello", (layers.layerSettingsList.single() as TextLayerSettings).stickerConfig.text)
    }

    @Test
    fun selectedTextIsMovedByADragOnTheStage() {
        val editor = startEditor()
        idleUntil { editor.stateHandler[EditorShowState::class].getImageRect().width() > 1 }
        val layers = editor.stateHandler[LayerListSettings::class]
        editor.openTool(TextToolPanel.TOOL_ID)
        editor.stateHandler[UiStateMenu::class].currentPanel.type("Hi")
        editor.accept()
        val layer = layers.layerSettingsList.single() as TextLayerSettings
        // Selecting the layer lets a touch on it act on the layer.
        layers.selectedLayer = layer
        settle()

        // One finger on the selected text moves it, not the canvas.
        val stage = editor.findViewById<View>(R.id.imgly_layer_canvas)
        val (x, y) = stage.width / 2f to stage.height / 2f
        val time = SystemClock.uptimeMillis()
        // Down at the centre, moves of 20 and 40 px to the right, then up at +40, each 20 ms after
        // the last.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f).forEachIndexed { i, (action, dx) ->
            stage.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, x + dx, y, 0))
        }
        settle()
        // The sprite's x is a fraction of the stage width starting at 0.5, so the 40 px drag adds
        // 40 / width; on a 400 px stage that is 0.5 + 0.1 = 0.6.
        assertEquals(0.5 + 40.0 / stage.width, layer.spriteX, 0.01)
    }

    @Test
    fun brushTakesColourAndSizeAndItsLayerTakesTheStrokes() {
        val editor = startEditor()
        // The stage shows the image once the show state fitted it (on a worker thread).
        idleUntil { editor.stateHandler[EditorShowState::class].getImageRect().width() > 1 }
        val panel = editor.openTool(BrushToolPanel.TOOL_ID)
        val colors = panel.list(R.id.imgly_color_list)
        // Picks the black entry of the colour list; indexOf yields its adapter position.
        click(colors, colors.indexOf { (it as? ColorItem)?.color?.color == Color.BLACK })
        // The size entry of the options shows the size slider.
        val options = panel.list(R.id.imgly_option_list)
        click(options, options.indexOf { (it as? OptionItem)?.type == 5 })
        // The size slider dragged fully right is expected to give a brush size of 1/8.
        drag(panel.toolView!!.findViewById(R.id.imgly_brush_size_slider), 1f)

        // A stroke dragged on the editor's stage reaches the brush layer, selected while the tool is open.
        val stage = editor.findViewById<View>(R.id.imgly_layer_canvas)
        val time = SystemClock.uptimeMillis()
        // Three events at y = 200 and x = 100, 150 and 200, 20 ms apart, are expected to give one
        // stroke of three points.
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 200f).forEachIndexed { i, (action, x) ->
            stage.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, x, 200f, 0))
        }
        editor.accept()

        val brush = editor.stateHandler[BrushSettings::class]
        // single() requires exactly one recorded chunk for the whole drag.
        val stroke = brush.obtainPainting().paintChunks.single()
        assertEquals(3, stroke.pointCount)
        // Points are kept relative to the image, which fills the stage's width.
        assertEquals(100f / stage.width, stroke.points[0], 0.01f)
        assertEquals(Color.BLACK, stroke.paintStyle.color)
        assertEquals(Color.BLACK, brush.brushColor)
        assertEquals(1f / 8f, brush.brushSize, 0.01f)
        // Accepting leaves the brush settings in the layer list.
        assertTrue(brush in editor.stateHandler[LayerListSettings::class].layerSettingsList)
    }

    /**
     * Uses MagentaFrames so pixel reads on the stage return magenta; the colour header entry
     * starts the pipette instead of choosing a colour.
     */
    @Test
    @Config(shadows = [MagentaFrames::class])
    fun pipetteColourReachesTheBrush() {
        val editor = startEditor()
        val panel = editor.openTool(BrushToolPanel.TOOL_ID)
        val colors = panel.list(R.id.imgly_color_list)
        click(colors, colors.indexOf { it is ColorHeaderItem })
        val pipette = editor.stateHandler[ColorPipetteState::class]
        assertTrue(pipette.isActive())

        // The window gives the stage its surface and draws it; a drag on the stage moves the pipette,
        // which asks for the image under it; the stage reads it from its frame (magenta, see
        // MagentaFrames) and its loupe shows it.
        val stage = editor.findViewById<EditorStageView>(R.id.imgly_layer_canvas)
        // Reports the surface as created to each callback the stage registered on its holder.
        shadowOf(stage).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(stage.holder) }
        val startX = pipette.getPositionX()
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 140f, MotionEvent.ACTION_UP to 140f).forEachIndexed { i, (action, x) ->
            stage.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, x, 200f, 0))
        }
        // The preview bitmap is filled off the main thread, so wait for it before drawing.
        idleUntil { pipette.getPreviewBitmap() != null }
        settle()
        // Drawing the stage once into an offscreen bitmap lets the loupe show the read colour.
        stage.draw(Canvas(Bitmap.createBitmap(stage.width, stage.height, Bitmap.Config.ARGB_8888)))
        // The finger moved 40 px (100 to 140) and the test expects the pipette 30 px to the right
        // of where it started.
        assertEquals(startX + 30f, pipette.getPositionX(), 0.01f)
        editor.accept()
        // Accepting hands the pipette's colour to the brush and takes the pipette layer off the
        // stage.
        assertEquals(Color.MAGENTA, editor.stateHandler[BrushSettings::class].brushColor)
        assertNull(stage.pipetteLayer)
    }

    /** GL under Robolectric reads no pixels: here every pixel read is opaque magenta (alike in RGBA and BGRA). */
    @Implements(GLES20::class)
    class MagentaFrames : ShadowGLES20() {
        companion object {
            @JvmStatic
            @Implementation
            fun glReadPixels(x: Int, y: Int, width: Int, height: Int, format: Int, type: Int, pixels: Buffer) {
                // Treats the buffer as a ByteBuffer with four bytes per pixel; the cast fails for
                // any other buffer type.
                val bytes = pixels as ByteBuffer
                // Absolute puts leave the buffer's position alone and write 0xFF (as -1) to bytes
                // 0, 2 and 3 of each pixel, with byte 1 not written; a 2 by 2 read touches bytes 0
                // to 15.
                repeat(width * height) { i -> bytes.put(i * 4, -1).put(i * 4 + 2, -1).put(i * 4 + 3, -1) }
            }
        }
    }

    /**
     * Opening the text design tool adds a blocks design layer at once; typing and picking the
     * outlined entry change that layer in place.
     */
    @Test
    fun textDesignIsAddedWithItsLayoutAndRecoloured() {
        val editor = startEditor()
        editor.openTool(TextDesignToolPanel.TOOL_ID)
        // The new layer is selected, so its tool (the panel again, now editing it) is open.
        val panel = editor.stateHandler[UiStateMenu::class].currentPanel as TextDesignToolPanel
        val layer = editor.stateHandler[LayerListSettings::class].selectedLayer as TextDesignLayerSettings
        assertEquals(BlocksTextDesign.ID, layer.stickerConfigNonNull.id)

        panel.type("Hello")
        // Picking a design keeps the typed text, checked just below.
        click(panel.list(), panel.list().indexOf { (it as? PanelItem)?.id == OutlinedTextDesign.ID })
        assertEquals("Hello", layer.text)
        assertEquals(OutlinedTextDesign.ID, layer.stickerConfigNonNull.id)

        // The colour option opens the colour tool for the layer.
        val options = panel.list(R.id.imgly_panel_option_list)
        click(options, options.indexOf { (it as? OptionItem)?.type == 6 })
        val colorPanel = editor.stateHandler[UiStateMenu::class].currentPanel as TextDesignColorToolPanel
        val colors = colorPanel.list(R.id.imgly_color_list)
        val black = colors.indexOf { (it as? ColorItem)?.color?.color == 0xFF000000.toInt() }
        click(colors, black)
        // Two accepts: the first closes the colour tool, the second the text design tool.
        editor.accept()
        editor.accept()
        assertEquals(0xFF000000.toInt(), layer.color)
        // The recoloured layer is expected to stay the last entry of the layer list.
        assertSame(layer, editor.stateHandler[LayerListSettings::class].layerSettingsList.last())
    }
}
