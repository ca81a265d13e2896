/*
 * Checks two behaviours of DataSourceArrayList. Built with the flag true, the list keeps each
 * item's previous and next links in step with list order. Listeners added through a
 * ReadOnlyMappedList wrapper receive its add and remove events. The list also survives a Parcel
 * round trip. The listener is a reflection Proxy that logs every called method, so the test needs
 * no hand-written implementation of the interface.
 */
package ly.img.android.pesdk.utils

import android.os.Parcel
import java.lang.reflect.Proxy
import ly.img.android.pesdk.backend.model.ReadOnlyMappedList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataSourceArrayListTest {
    /**
     * Part only stores whatever links the list hands it, so the assertions see exactly what the
     * list set.
     */
    private class Part(val id: String) : DataSourceArrayList.Item<Part> {
        var previous: Part? = null
        var next: Part? = null
        override fun linkPrevious(part: Part?) { previous = part }
        override fun linkNext(part: Part?) { next = part }
    }

    @Test
    fun linkedListRelinksItemsAndReportsChangesThroughAMappedList() {
        val list = DataSourceArrayList<Part>(true)
        val calls = ArrayList<String>()
        // Each call is logged as the method name plus its arguments after the first, for example
        // listItemsAdded(0,3).
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DataSourceArrayList.AudioSelectionListener::class.java)) { _, method, args ->
            calls.add(method.name + args.drop(1).joinToString(",", "(", ")"))
        } as DataSourceArrayList.AudioSelectionListener
        // An identity wrap makes the mapped list mirror the parts one for one, and its listener
        // receives the events of the list underneath.
        ReadOnlyMappedList(list, wrap = { it }).addChangeListener(listener)

        val (a, b, c) = listOf(Part("a"), Part("b"), Part("c"))
        list.addAll(listOf(a, b, c))
        // addAll gives [a, b, c]; removing b and putting it back at 0 gives [b, a, c], which the
        // link assertions follow.
        list.remove(b)
        list.add(0, b)
        assertSame(b, a.previous)
        assertSame(c, a.next)
        assertNull(b.previous)
        assertNull(c.next)

        list.clear()
        // clear unlinks the items it removes.
        assertNull(a.previous)
        // addAll and clear are each reported once as a range (start 0, count 3); the single remove
        // at index 1 gets a before event, and the add at 0 does not.
        assertEquals(listOf("listItemsAdded(0,3)", "beforeListItemRemoved(1)", "listItemRemoved(1)", "listItemAdded(0)",
            "beforeListItemsRemoved(0,3)", "listItemsRemoved(0,3)"), calls)
    }

    @Test
    fun survivesParcelRoundTrip() {
        val list = DataSourceArrayList<String>().apply { setItems(listOf("x", "y")) }
        val parcel = Parcel.obtain()
        parcel.writeParcelable(list, 0)
        parcel.setDataPosition(0)
        val read = parcel.readParcelable<DataSourceArrayList<String>>(javaClass.classLoader)
        parcel.recycle()
        // assertEquals goes through equals, so the copy read back must compare equal to the
        // original list with its two items.
        assertEquals(list, read)
    }
}
