package ly.img.android.pesdk.ui.model.state

import ly.img.android.EditorType
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.item.OptionItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import panels.PanelData

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UiConfigMainMenuTest {

    // The menu state the main menu selects its tool in starts with the root tool.
    private val root = PanelData(UiStateMenuTest.ROOT, UiStateMenuTest.RootPanel::class.java)
    private var rootBefore: PanelData? = null

    @Before
    fun setUp() {
        rootBefore = UiState.findPanel(UiStateMenuTest.ROOT)
        UiState.registerPanel(root)
    }

    @After
    fun tearDown() {
        UiState.removePanel(root)
        rootBefore?.let { UiState.registerPanel(it) }
    }

    @Test
    fun photoEditorMenuListsThePhotoToolsWhosePanelIsInTheBuild() {
        val handler = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(EditorType.PESDK) {})
        val menu = handler[UiConfigMainMenu::class]

        // Photo tools in menu order with their panels; the video editor's tools are never listed here.
        val expected = listOf(
            "imgly_tool_transform" to "TransformToolPanel", "imgly_tool_filter" to "FilterToolPanel",
            "imgly_tool_adjustment" to "AdjustmentToolPanel", "imgly_tool_focus" to "FocusToolPanel",
            "imgly_tool_sticker_selection" to "StickerToolPanel", "imgly_tool_text" to "TextToolPanel",
            "imgly_tool_text_design" to "TextDesignToolPanel", "imgly_tool_overlay" to "OverlayToolPanel",
            "imgly_tool_frame" to "FrameOptionToolPanel", "imgly_tool_brush" to "BrushToolPanel"
        ).filter { (_, panel) -> runCatching { Class.forName("ly.img.android.pesdk.ui.panels.$panel") }.isSuccess }.map { it.first }
        assertEquals(expected, menu.toolList.map { it.id })

        // Mute (3) and play (2) become gaps outside the video editor; the other entries keep their places.
        assertEquals(7, menu.quickOptionsList.size)
        assertEquals(listOf(4, 0, 1), menu.quickOptionsList.filterIsInstance<OptionItem>().map { it.type })
    }
}
