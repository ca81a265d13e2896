/*
 * An ArrayList whose changes are reported to registered listeners and, when it is linked, keep
 * every Item told its neighbours. Each change calls the ArrayList method first, then unlinks the
 * removed elements, relinks the whole list and notifies the listeners, in that order. Removals
 * also send an event just before the change. The single-element add and remove methods, and clear,
 * removeAll and retainAll, all run through add(index), addAll(index), removeAt or removeRange. A
 * parcel holds the linked flag followed by the elements.
 */
package ly.img.android.pesdk.utils

import android.os.Parcel
import android.os.Parcelable
import java.util.concurrent.CopyOnWriteArraySet

/**
 * An [ArrayList] that tells its change listeners about every change. A [linked] list also keeps
 * each [Item] linked to its neighbours.
 */
@Suppress("UNCHECKED_CAST")
open class DataSourceArrayList<T> @JvmOverloads constructor(private val linked: Boolean = false) :
    ArrayList<T>(), ObservableList, Parcelable {

    /** Ranges are half-open: from is the first index, to the index after the last. */
    interface AudioSelectionListener {
        fun listInvalid(data: MutableList<*>)
        fun listItemAdded(data: MutableList<*>, index: Int)
        fun listItemsAdded(data: MutableList<*>, from: Int, to: Int)
        fun listItemChanged(data: MutableList<*>, index: Int)
        /**
         * Sent while the element is still at index.
         */
        fun beforeListItemRemoved(data: MutableList<*>, index: Int)
        fun listItemRemoved(data: MutableList<*>, index: Int)
        fun beforeListItemsRemoved(data: MutableList<*>, from: Int, to: Int)
        fun listItemsRemoved(data: MutableList<*>, from: Int, to: Int)
    }

    /** An element of a linked list, told its previous and next element after each change. */
    interface Item<T> {
        fun linkPrevious(part: T?)
        fun linkNext(part: T?)
    }

    /**
     * As a copy-on-write set, it holds a listener added twice only once, and lets listeners add or
     * remove themselves during a dispatch.
     */
    private val listeners = CopyOnWriteArraySet<AudioSelectionListener>()

    override fun addChangeListener(callback: AudioSelectionListener) {
        listeners.add(callback)
    }

    override fun removeChangeListener(callback: AudioSelectionListener) {
        listeners.remove(callback)
    }

    private inline fun notify(call: AudioSelectionListener.() -> Unit) = listeners.forEach(call)

    /**
     * After each change, every Item is told both of its neighbours, with null at the ends. In [a,
     * b, c], a gets null and b, and c gets b and null. This costs one pass over the whole list for
     * each change.
     */
    private fun relink() {
        if (!linked) return
        for (i in indices) {
            (get(i) as? Item<T>)?.apply {
                linkPrevious(getOrNull(i - 1))
                linkNext(getOrNull(i + 1))
            }
        }
    }

    /**
     * Clears the links of removed items so that they keep no stale neighbours.
     */
    private fun unlink(removed: Iterable<T>) {
        if (linked) removed.forEach { (it as? Item<T>)?.apply { linkPrevious(null); linkNext(null) } }
    }

    /** Replaces all elements; listeners get [AudioSelectionListener.listInvalid]. */
    fun setItems(items: Collection<*>) {
        // The old elements are copied so they can be compared after the clear. Only those missing
        // from the new items, by equals, are unlinked; the rest are relinked below.
        val removed = ArrayList(this)
        super.clear()
        super.addAll(items as Collection<T>)
        unlink(removed.filter { it !in this })
        relink()
        notify { listInvalid(this@DataSourceArrayList) }
    }

    override fun add(element: T): Boolean {
        add(size, element)
        return true
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        relink()
        notify { listItemAdded(this@DataSourceArrayList, index) }
    }

    override fun addAll(elements: Collection<T>) = addAll(size, elements)

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        // An empty collection changes nothing and sends no event. Otherwise the event range runs
        // from index to index + elements.size.
        if (!super.addAll(index, elements)) return false
        relink()
        notify { listItemsAdded(this@DataSourceArrayList, index, index + elements.size) }
        return true
    }

    override fun set(index: Int, element: T): T {
        val old = super.set(index, element)
        // Setting the same instance again keeps its links.
        if (old !== element) unlink(listOf(old))
        relink()
        notify { listItemChanged(this@DataSourceArrayList, index) }
        return old
    }

    override fun removeAt(index: Int): T {
        // Sent before the removal, so listeners still see the element at index.
        notify { beforeListItemRemoved(this@DataSourceArrayList, index) }
        val old = super.removeAt(index)
        unlink(listOf(old))
        relink()
        notify { listItemRemoved(this@DataSourceArrayList, index) }
        return old
    }

    override fun remove(element: T): Boolean {
        // Only the first element that is equal is removed.
        val index = indexOf(element)
        if (index < 0) return false
        removeAt(index)
        return true
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        // An empty range sends no events, so clear on an empty list is silent.
        if (fromIndex >= toIndex) return
        notify { beforeListItemsRemoved(this@DataSourceArrayList, fromIndex, toIndex) }
        // The range is copied because subList is a view that the removal would change.
        val removed = ArrayList(subList(fromIndex, toIndex))
        super.removeRange(fromIndex, toIndex)
        unlink(removed)
        relink()
        notify { listItemsRemoved(this@DataSourceArrayList, fromIndex, toIndex) }
    }

    override fun clear() = removeRange(0, size)

    override fun removeAll(elements: Collection<T>) = removeWhere { it in elements }

    override fun retainAll(elements: Collection<T>) = removeWhere { it !in elements }

    private inline fun removeWhere(predicate: (T) -> Boolean): Boolean {
        var changed = false
        // The loop walks from the end, so a removal never shifts the indices still to be checked.
        // Each match sends its own pair of removal events.
        for (i in size - 1 downTo 0) {
            if (predicate(get(i))) {
                removeAt(i)
                changed = true
            }
        }
        return changed
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The linked flag is written before the elements, and CREATOR reads them back in that
        // order.
        dest.writeInt(if (linked) 1 else 0)
        dest.writeList(this)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.ClassLoaderCreator<DataSourceArrayList<*>> {
            // When no loader is given, the loader of this class reads the elements.
            override fun createFromParcel(source: Parcel) = createFromParcel(source, DataSourceArrayList::class.java.classLoader)

            override fun createFromParcel(source: Parcel, loader: ClassLoader?) =
                DataSourceArrayList<Any?>(source.readInt() == 1).also { source.readList(it, loader) }

            override fun newArray(size: Int) = arrayOfNulls<DataSourceArrayList<*>>(size)
        }

        /** Reads a list written with [Parcel.writeList]. */
        @JvmStatic
        fun <T> readFromParcel(parcel: Parcel, loader: ClassLoader?): DataSourceArrayList<T> =
            DataSourceArrayList<T>().also { parcel.readList(it as MutableList<Any?>, loader) }
    }
}
