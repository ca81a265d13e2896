/*
 * Writes a DataSourceIdItemList holding a tool item, a sticker category, a color item and a
 * toggled selectable item into a Parcel, then reads it back. The test checks that each entry
 * returns with its class, its id and its own fields, and that findById finds entries in the list
 * that was read back.
 */
package datasource

import android.os.Parcel
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.ColorConfig
import ly.img.android.pesdk.ui.panels.item.AssetItemData
import ly.img.android.pesdk.ui.panels.item.ColorItem
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SelectableItemData
import ly.img.android.pesdk.ui.panels.item.StickerCategory
import ly.img.android.pesdk.ui.panels.item.ToolItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataSourceIdItemListTest {

  @Test
  fun aListOfEntriesComesBackFromAParcelAsItWasWritten() {
    // toggle moves the current item from the first entry, imgly_crop_16_9, to the second.
    val toggle = SelectableItemData(AssetItemData("imgly_crop_16_9"), AssetItemData("imgly_crop_9_16")).apply { toggle() }
    val list = DataSourceIdItemList<PanelItem>().apply {
      addItem(ToolItem("imgly_tool_crop", R.string.imgly_add_video_clip, ImageSource.create(R.drawable.imgly_default_thumbnail)))
      addItem(StickerCategory("imgly_sticker_category_personal", "Mine", null, listOf(ImageStickerItem("sticker", "Sticker", null))))
      addItem(ColorItem("White", ColorConfig(-1)))
      addItem(toggle)
    }

    val parcel = Parcel.obtain()
    parcel.writeParcelable(list, 0)
    // The read must start where the write began, so the position is reset to 0.
    parcel.setDataPosition(0)
    // The test's class loader is passed so the parcelable classes can be found during the read.
    val read = parcel.readParcelable<DataSourceIdItemList<PanelItem>>(javaClass.classLoader)!!
    parcel.recycle()

    assertTrue(read is DataSourceIdItemList<*>)
    assertEquals(list.map { it.javaClass }, read.map { it.javaClass })
    assertEquals(list.map { it.id }, read.map { it.id })
    // The item was built from a string resource, and its name comes back as that resource's text.
    assertEquals("Add video", read.findById<ToolItem>("imgly_tool_crop")!!.name)
    assertEquals("sticker", read.findById<StickerCategory>("imgly_sticker_category_personal")!!.items.single().id)
    // The ColorItem's id is not given as a literal, so it is taken from the original list's third
    // entry.
    assertEquals(-1, read.findById<ColorItem>(list[2].id)!!.color!!.color)
    // The toggled state survives the round trip: the current item is still the second entry.
    assertEquals("imgly_crop_9_16", (read[3] as SelectableItemData).getCurrentItem().id)
  }
}
