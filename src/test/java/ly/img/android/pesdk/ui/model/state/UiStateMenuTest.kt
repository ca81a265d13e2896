/*
 * Robolectric tests of UiStateMenu, the tool stack of the editor. Each test registers three test
 * panels in the shared UiState registry and builds a fresh StateHandler for the photo editor. The
 * tests drive the menu through its push, set and leave calls and by changing settings. The checks
 * cover the stack contents, the event names sent for each step, and which history settings a
 * cancel restores. The root panel registered before the test is saved and put back afterwards,
 * because the registry outlives each test.
 */
package ly.img.android.pesdk.ui.model.state

import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import ly.img.android.EditorType
import ly.img.android.pesdk.backend.layer.base.LayerI
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.panels.AbstractToolPanel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import panels.PanelData

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UiStateMenuTest {

    /** A tool whose settings are [history]. */
    open class TestPanel(stateHandler: StateHandler, private val history: Array<Class<*>>) : AbstractToolPanel(stateHandler) {
        /**
         * A platform layout, so attaching the panel to the container can inflate a view without
         * the editor's own resources.
         */
        override fun getLayoutResource() = android.R.layout.simple_list_item_1
        /**
         * These settings classes are the ones the cancel test expects to be restored when this
         * tool is left with cancel.
         */
        override fun getHistorySettings() = history
        override fun onDetached() {}
    }

    /**
     * Has no history settings, so no settings depend on it.
     */
    class RootPanel(stateHandler: StateHandler) : TestPanel(stateHandler, arrayOf())
    class AdjustPanel(stateHandler: StateHandler) : TestPanel(stateHandler, arrayOf(ColorAdjustmentSettings::class.java))
    class FocusPanel(stateHandler: StateHandler) : TestPanel(stateHandler, arrayOf(FocusSettings::class.java))

    /** A layer edited with the adjust tool. */
    class AdjustLayer : AbsLayerSettings() {
        override fun createLayer(): LayerI = throw UnsupportedOperationException()
        /**
         * The tool id ties this layer to ADJUST, which is how selecting it in the layer test opens
         * the adjust tool.
         */
        override fun getLayerToolId() = ADJUST
    }

    /**
     * Panel data registered for every test and removed afterwards; the ids match the companion
     * constants.
     */
    private val registered = listOf(
        PanelData(ROOT, RootPanel::class.java),
        PanelData(ADJUST, AdjustPanel::class.java),
        PanelData(FOCUS, FocusPanel::class.java)
    )
    /**
     * The panel registered under ROOT before the test, if there was one; tearDown puts it back
     * after removing the test root.
     */
    private var rootBefore: PanelData? = null
    private lateinit var handler: StateHandler
    private lateinit var menu: UiStateMenu
    /**
     * A plain parent view that current panels are attached to; its child count shows whether a
     * left tool's view was removed.
     */
    private val container = FrameLayout(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() {
        // Read before registering, because registerPanel(ROOT) takes the place of the existing
        // root entry.
        rootBefore = UiState.findPanel(ROOT)
        registered.forEach { UiState.registerPanel(it) }
        // The handler and its menu are created after the panels are registered; stack() then
        // starts with the test ROOT.
        handler = StateHandler(RuntimeEnvironment.getApplication(), object : SettingsList(EditorType.PESDK) {})
        menu = handler[UiStateMenu::class]
    }

    @After
    fun tearDown() {
        // Removes the test panels first, so the restored root entry is not removed along with
        // them.
        registered.forEach { UiState.removePanel(it) }
        rootBefore?.let { UiState.registerPanel(it) }
    }

    /**
     * Panel ids from the bottom of the stack to the top, always starting with ROOT.
     */
    private fun stack() = menu.toolStack.map { it.panelData.id }

    /**
     * Runs the work posted to the main looper; layer selection, source changes and view removal
     * only show up after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun toolsOpenAcceptCancelAndGoBackInStackOrder() {
        val events = mutableListOf<String>()
        // Records only this menu's events, without their prefix, so each block can compare the
        // exact sequence of events.
        handler.addEventCallback({ event, _ -> if (event.startsWith("UiStateMenu.")) events += event.removePrefix("UiStateMenu.") })

        menu.pushToolById(ADJUST)
        menu.pushToolById(FOCUS)
        assertEquals(listOf(ROOT, ADJUST, FOCUS), stack())
        // Each push sends TOOL_STACK_CHANGED and then ENTER_TOOL.
        assertEquals(listOf("TOOL_STACK_CHANGED", "ENTER_TOOL", "TOOL_STACK_CHANGED", "ENTER_TOOL"), events)

        events.clear()
        // false accepts. ACCEPT_AND_LEAVE comes before the stack changes, and LEAVE_TOOL comes
        // after.
        menu.leaveTool(false)
        assertEquals(listOf(ROOT, ADJUST), stack())
        assertEquals(listOf("ACCEPT_AND_LEAVE", "TOOL_STACK_CHANGED", "LEAVE_TOOL"), events)

        events.clear()
        menu.leaveTool(true)
        assertEquals(listOf(ROOT), stack())
        // Cancel sends LEAVE_AND_REVERT_TOOL instead of LEAVE_TOOL. Because only the root remains,
        // ENTER_GROUND follows.
        assertEquals(listOf("CANCEL_AND_LEAVE", "TOOL_STACK_CHANGED", "LEAVE_AND_REVERT_TOOL", "ENTER_GROUND"), events)

        // Back at the root leaves nothing.
        events.clear()
        menu.leaveTool(true)
        assertTrue(menu.isAtRoot())
        assertEquals(listOf<String>(), events)

        // Choosing a tool replaces all tools above the root; an unknown tool goes back to the root.
        menu.pushToolById(ADJUST)
        menu.pushToolById(FOCUS)
        // setToolById pops FOCUS, and ADJUST stays above the root rather than being pushed a
        // second time.
        menu.setToolById(ADJUST)
        assertEquals(listOf(ROOT, ADJUST), stack())
        // An id with no registered panel clears the stack down to the root instead of failing.
        menu.pushToolById("imgly_tool_not_there")
        assertEquals(listOf(ROOT), stack())
    }

    @Test
    fun cancelRevertsOnlyTheLeavingToolsSettingsToTheirValuesWhenItOpened() {
        val adjustments = handler[ColorAdjustmentSettings::class]
        val focus = handler[FocusSettings::class]

        menu.pushToolById(ADJUST)
        // The panel is attached right after it is pushed, before any change, so the values it
        // restores on cancel are the ones from this point.
        menu.currentPanel.attach(container)
        adjustments.contrast = 0.5f
        menu.pushToolById(FOCUS)
        menu.currentPanel.attach(container)
        focus.blurRadius = 30f

        menu.leaveTool(true)
        // The blur radius goes back to 10, its value when focus was opened, while the contrast
        // owned by the tool below stays at 0.5.
        assertEquals(10f, focus.blurRadius)
        assertEquals(0.5f, adjustments.contrast)

        menu.leaveTool(false)
        // Accepting keeps the contrast change made while adjust was open.
        assertEquals(0.5f, adjustments.contrast)

        menu.pushToolById(ADJUST)
        menu.currentPanel.attach(container)
        adjustments.contrast = 0.8f
        menu.leaveTool(true)
        // The second cancel of adjust restores 0.5, its value when it was opened again, not the
        // value before the first change.
        assertEquals(0.5f, adjustments.contrast)
        idle()
        // After the posted work runs, no panel view is left in the container.
        assertEquals(0, container.childCount)
    }

    @Test
    fun selectingALayerOpensItsToolAndANewSourceGoesBackToTheRoot() {
        // Selecting a layer whose tool id is ADJUST pushes the adjust tool once the posted work
        // runs.
        handler[LayerListSettings::class].selectedLayer = AdjustLayer()
        idle()
        assertEquals(listOf(ROOT, ADJUST), stack())

        // A new source URI clears the stack above the root.
        handler[LoadSettings::class].sourceUri = Uri.parse("file:///sdcard/other.jpg")
        idle()
        assertEquals(listOf(ROOT), stack())
    }

    companion object {
        const val ROOT = "imgly_tool_mainmenu"
        const val ADJUST = "test_tool_adjust"
        const val FOCUS = "test_tool_focus"
    }
}
