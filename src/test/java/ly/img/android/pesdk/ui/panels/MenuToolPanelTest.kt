/*
 * End-to-end Robolectric tests of the main menu's canvas actions, run in a started EditorActivity.
 * Helpers find a RecyclerView by id and click the first entry whose item passes a predicate. The
 * tests check that the action clicked with type 4 turns background removal on or off. With no
 * layer selected it acts on the photo's BackgroundRemovalSettings and makes the undo entry
 * enabled. With an image sticker layer selected it acts on that layer only.
 */
package ly.img.android.pesdk.ui.panels

import ly.img.android.pesdk.ui.click
import ly.img.android.pesdk.ui.indexOf
import ly.img.android.pesdk.ui.settle
import ly.img.android.pesdk.ui.startEditor
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.pngFile
import ly.img.android.pesdk.ui.activity.EditorActivity
import ly.img.android.pesdk.ui.adapter.AssetListAdapter
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.StickerCategory
import ly.img.android.pesdk.ui.panels.item.ToolItem
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The canvas actions of the editor's main menu. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MenuToolPanelTest {

    /**
     * Clicks the first position whose item passes 'test'; the list must already have that entry
     * bound.
     */
    private fun EditorActivity.click(listId: Int, test: (Any?) -> Boolean) {
        val list = findViewById<RecyclerView>(listId)
        click(list, list.indexOf(test))
    }

    /**
     * Clicks an entry of the main menu's quick option list by its OptionItem type.
     */
    private fun EditorActivity.canvasAction(type: Int) = click(R.id.imgly_main_menu_quick_option_list) { (it as? OptionItem)?.type == type }

    @Test
    fun removeBackgroundTogglesThePhotoAndUndoRedoStepIt() {
        val editor = startEditor()
        val removal = editor.stateHandler[BackgroundRemovalSettings::class]
        // A tool opened and cancelled before leaves the photo's removal in the editor history.
        editor.click(R.id.imgly_main_menu_list) { (it as? ToolItem)?.id == FilterToolPanel.TOOL_ID }
        // The cancel is settled before the removal is turned on, so the tool is closed first.
        editor.findViewById<View>(R.id.imgly_button_cancel).performClick()
        settle()
        editor.canvasAction(4)
        // Without a selected layer, type 4 acts on the photo's BackgroundRemovalSettings.
        assertTrue(removal.isEnabled)
        val quickList = editor.findViewById<RecyclerView>(R.id.imgly_main_menu_quick_option_list)
        // Type 0 is the undo entry here; its holder must be enabled now that a step exists.
        val undo = (quickList.adapter as AssetListAdapter).getData().indexOfFirst { (it as? OptionItem)?.type == 0 }
        assertTrue(quickList.findViewHolderForAdapterPosition(undo)!!.itemView.isEnabled)
        // Type 0 steps back over the removal, and type 1 then brings it back.
        editor.canvasAction(0)
        assertFalse(removal.isEnabled)
        editor.canvasAction(1)
        assertTrue(removal.isEnabled)
    }

    @Test
    fun removeBackgroundTogglesTheSelectedImageStickerNotThePhoto() {
        // Registers one image sticker asset and a single category holding it, so the sticker tool
        // shows only that sticker.
        val editor = startEditor {
            (getSettingsFor(AssetConfig::class) as AssetConfig).addAsset(ImageStickerAsset("test_sticker", ImageSource.create(Uri.fromFile(pngFile(64, 64)))))
            (getSettingsFor(UiConfigSticker::class) as UiConfigSticker).setStickerLists(listOf(StickerCategory("test_category", "Test", null, listOf(ImageStickerItem("test_sticker", "test_sticker", null)))))
        }
        editor.click(R.id.imgly_main_menu_list) { (it as? ToolItem)?.id == StickerToolPanel.TOOL_ID }
        editor.click(R.id.imgly_list_view) { it is StickerCategory }
        editor.click(R.id.imgly_sticker_grid) { it is ImageStickerItem }
        // Accepting adds the sticker as a layer; settle lets the editor finish before the layer
        // list is read.
        editor.findViewById<View>(R.id.imgly_button_accept).performClick()
        settle()
        val layers = editor.stateHandler[LayerListSettings::class]
        // single() fails unless exactly one image sticker layer was added.
        val sticker = layers.layerSettingsList.filterIsInstance<ImageStickerLayerSettings>().single()
        // Selecting the layer is what switches the canvas action from the photo to this sticker.
        layers.selectedLayer = sticker
        settle()
        editor.canvasAction(4)
        assertTrue(sticker.removeBackground)
        // The photo's removal stays off, so the action changed the sticker only.
        assertFalse(editor.stateHandler[BackgroundRemovalSettings::class].isEnabled)
        // A step of the sticker's options: their undo and redo step over it.
        editor.click(R.id.imgly_quick_option_list) { (it as? OptionItem)?.type == 9 }
        assertFalse(sticker.removeBackground)
        editor.click(R.id.imgly_quick_option_list) { (it as? OptionItem)?.type == 8 }
        assertTrue(sticker.removeBackground)
    }
}
