/*
 * Robolectric tests of AssetListAdapter over two kinds of data: a list built by
 * CanvasActionCategory.addGroups, which puts gap entries between groups, and a filtered ItemList.
 * A horizontal RecyclerView is measured and laid out by hand, so view holders exist without an
 * activity. The tests check that the selection follows its item through inserts and refiltering,
 * that clicks reach the listener and move the selection, and that the gaps share the width the
 * options leave free.
 */
package ly.img.android.pesdk.ui.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ly.img.android.pesdk.backend.idleUntil
import ly.img.android.pesdk.ui.panels.item.CanvasActionCategory
import ly.img.android.pesdk.ui.panels.item.OptionItem
import ly.img.android.pesdk.ui.panels.item.PanelItem
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import vp.ItemList

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AssetListAdapterTest {

  /**
   * Builds an OptionItem whose only varying part is its type, which the filter test reads back to
   * identify entries.
   */
  private fun option(type: Int) = OptionItem(type, 0, null)

  /**
   * Sizes the list exactly, 'width' by 100 pixels, and lays it out at once, so the adapter binds
   * holders for the entries that fit without an activity.
   */
  private fun laidOutList(adapter: AssetListAdapter, width: Int) = RecyclerView(RuntimeEnvironment.getApplication()).apply {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    this.adapter = adapter
    measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
    layout(0, 0, width, 100)
  }

  @Test
  fun selectionStaysOnItsSelectableEntryAndClicksReachTheListener() {
    val first = option(1)
    val second = option(2)
    val list = DataSourceArrayList<PanelItem>().apply {
      // The first group is the first entry and a gap follows it at index 1. The asserts below
      // place second at index 2, so the null in the second group gets no entry ahead of it.
      CanvasActionCategory.addGroups(list = this, groups = listOf(listOf(first), listOf(null, second)))
    }
    // setData comes before the listener and before the list is laid out, so the first layout binds
    // from this list.
    val adapter = AssetListAdapter().apply { setData(list) }
    val clicked = ArrayList<AdapterEvent?>()
    adapter.setListener { clicked.add(it) }
    // At 1000 pixels wide, the holders for the short list can all be created in the first layout.
    val recyclerView = laidOutList(adapter, 1000)

    // A gap can't be selected; the selection stays where it was.
    adapter.setSelection(second)
    // list[1] is the gap between the groups, so this call must leave the selection on second at
    // index 2.
    adapter.setSelection(list[1])
    assertEquals(2, adapter.selectedPosition)

    // An entry added in front moves the selection along with its entry.
    list.add(0, option(3))
    assertSame(second, adapter.getItemAt(adapter.selectedPosition))

    // A click on the holder of the first option selects it and tells the listener.
    idleUntil { recyclerView.findViewHolderForAdapterPosition(1) != null }
    // Measures and lays out again so the holder at position 1 is bound to its current entry before
    // it is clicked.
    recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
    recyclerView.layout(0, 0, 1000, 100)
    (recyclerView.findViewHolderForAdapterPosition(1) as AssetListAdapter.AdapterViewHolder<*, *>).itemView.performClick()
    // The listener gets the clicked item itself as its AdapterEvent, and only once.
    assertEquals(listOf<AdapterEvent?>(first), clicked)
    // The click moves the selection from second, at 3, to first, at 1.
    assertEquals(1, adapter.selectedPosition)
  }

  @Test
  fun gapsShareTheWidthTheOptionsLeaveFree() {
    val list = DataSourceArrayList<PanelItem>().apply {
      CanvasActionCategory.addGroups(list = this, groups = listOf(listOf(option(1)), listOf(option(2)), listOf(option(3))))
    }
    val adapter = AssetListAdapter().apply { setData(list) }
    val recyclerView = laidOutList(adapter, 1000)
    // Keeps only the laid-out children whose holders are not gap holders, so only the options'
    // widths are summed.
    val options = (0 until recyclerView.childCount).map { recyclerView.getChildAt(it) }
      .filter { recyclerView.getChildViewHolder(it) !is ly.img.android.pesdk.ui.viewholder.SpaceFillViewHolder }
    // Worked example: if each of the three options is 200 wide, free is 400 and each gap is
    // expected to be 200. An odd free width loses one pixel to integer division.
    val free = 1000 - options.sumOf { it.width }

    // Three one-item groups give option, gap, option, gap, option, which puts the gaps at indices
    // 1 and 3.
    assertEquals(5, list.size)
    assertEquals(free / 2, (list[1] as SpaceFillItem).calculateSize())
    assertEquals(free / 2, (list[3] as SpaceFillItem).calculateSize())
  }

  @Test
  fun aFilteredListShowsTheAcceptedEntriesAfterEachFiltering() {
    val options = (1..4).map { option(it) }
    // A var read inside the filter lambda, so reassigning it and then calling notifyChanged
    // re-runs the filter with the new set.
    var allowed = setOf(1, 3)
    val itemList = ItemList().apply {
      items = options
      setFilter { (it as OptionItem).type in allowed }
    }
    val adapter = AssetListAdapter().apply { setData(itemList) }
    // Under the first filter the data is types 1 and 3, so options[2], of type 3, is selected at
    // position 1.
    adapter.setSelection(options[2])

    allowed = setOf(2, 3, 4)
    // Re-filters with types 2, 3 and 4. The adapter's data must follow the ItemList, and the
    // selection must stay on the same object.
    itemList.notifyChanged()

    assertEquals(listOf(2, 3, 4), adapter.getData().map { (it as OptionItem).type })
    assertSame(options[2], adapter.getItemAt(adapter.selectedPosition))
  }
}
