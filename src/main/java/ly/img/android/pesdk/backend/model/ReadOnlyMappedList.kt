/*
 * Presents a read-only list made of two parts: first the backing list's items, each passed through
 * wrap, then sourceSize extra entries built by the generator once at construction. Wrapped results
 * are cached in a weak map keyed by the source item, unless caching is turned off, so repeated
 * reads return the same object. Change listeners are handed on to the backing list only when it is
 * itself observable. Search, sublists and iteration all go through get, so they see wrapped items,
 * never raw ones.
 */
package ly.img.android.pesdk.backend.model

import java.util.WeakHashMap
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ObservableList

@Suppress("UNCHECKED_CAST")
open class ReadOnlyMappedList(
    private val list: List<Any?>,
    generator:
    ((Int) -> Any?)? = null,
    private val sourceSize: Int = 0,
    private val wrap: (Any?) -> Any?,
    private val cacheEnabled: Boolean = true
) : List<Any?>, ObservableList {

    /**
     * A cache where the conversion of already converted data is stored
     */
    private val cache: WeakHashMap<Any?, Any?> = WeakHashMap()

    /**
     * Entries that are not to be converted, but they need to be in Memory
     */
    private val generated: MutableList<Any?> = generator?.let {
        // Calls the generator once for each index from 0 to sourceSize - 1; with no generator this
        // list stays empty even though size still counts sourceSize.
        val array = ArrayList<Any?>(sourceSize)
        for (i in 0 until sourceSize) {
            array.add(it(i))
        }
        array
    } ?: ArrayList()

    @Suppress("LeakingThis")
    private fun wrapCached(index: Int, it: Any?): Any? {
        if (!cacheEnabled) return wrap(it)
        // The weak map drops an entry once its source item is no longer reachable elsewhere, and
        // keys compare by equals, so equal source items share one wrapped value.
        val cached = cache[it]
        // A null wrap result is never taken as a hit, so it is recomputed on every read.
        return if (cached !== null) cached else {
            wrap(it).apply {
                cache[it] = this
            }
        }
    }

    /**
     * @see List
     */
    override fun contains(element: Any?): Boolean {
        return indexOf(element) != -1
    }

    override fun containsAll(elements: Collection<Any?>): Boolean {
        for (it in elements) {
            if (contains(it).not()) {
                return false
            }
        }
        return true
    }

    /**
     * For a backing list of 3 and sourceSize 2 this is 5.
     */
    override val size: Int
        get() = list.size + sourceSize

    override fun addChangeListener(callback: DataSourceArrayList.AudioSelectionListener) {
        if (list is ObservableList) {
            list.addChangeListener(callback)
        }
    }

    /**
     * @see List
     */
    override fun get(index: Int): Any? {
        // With 3 backing items, index 4 reads generated[1]; a negative index falls to the else
        // branch and indexes generated below zero.
        return if (index < list.size && index >= 0) {
            val it: Any? = list[index]
            return wrapCached(index, it)
        } else {
            generated[index - list.size]
        }
    }

    /**
     * @see List
     */
    override fun indexOf(element: Any?): Int {
        // Compares against wrapped values, wrapping and caching every item it passes before a
        // match.
        for (i in 0 until size) {
            if (get(i) == element) return i
        }
        return -1
    }

    /**
     * @see List
     */
    override fun isEmpty(): Boolean = size < 1

    /**
     * @see List
     */
    override fun lastIndexOf(element: Any?): Int {
        for (i in (size - 1) downTo 0) {
            if (get(i) == element) return i
        }
        return -1
    }

    /**
     * @see List
     */
    override fun listIterator(): ListIterator<Any?> = listIterator(0)

    /**
     * @see List
     */
    override fun iterator(): Iterator<Any?> = listIterator()

    override fun removeChangeListener(callback: DataSourceArrayList.AudioSelectionListener) {
        if (list is ObservableList) {
            list.removeChangeListener(callback)
        }
    }

    /**
     * @see List
     */
    override fun subList(fromIndex: Int, toIndex: Int): List<Any?> {
        // Copies into a new list, so later changes to the backing list do not show up in the
        // result.
        val deep = toIndex - fromIndex
        val list = ArrayList<Any?>(deep)
        for (i in 0 until deep) {
            list.add(get(fromIndex + i))
        }
        return list
    }

    /**
     * @see List
     */
    override fun listIterator(index: Int): ListIterator<Any?> = ReadOnlyMappedListIterator(index)

    /**
     * The [ListIterator] for the [ReadOnlyMappedList] implementation.
     *
     * @see ReadOnlyMappedList
     */
    @Suppress("UNCHECKED_CAST")
    private inner class ReadOnlyMappedListIterator(start: Int = 0) : ListIterator<Any?> {
        // Points at the element next() will return; previous() steps back before reading, so next
        // then previous yields the same item.
        private var index: Int = start

        /**
         * @see ListIterator
         */
        override fun hasNext(): Boolean = this@ReadOnlyMappedList.size > index

        /**
         * @see ListIterator
         */
        override fun next(): Any? = this@ReadOnlyMappedList.get(this.index++)

        /**
         * @see ListIterator
         */
        override fun previous(): Any? = this@ReadOnlyMappedList.get(--this.index)

        /**
         * @see ListIterator
         */
        override fun hasPrevious(): Boolean = this.index > 0

        /**
         * @see ListIterator
         */
        override fun nextIndex(): Int = this.index

        /**
         * @see ListIterator
         */
        override fun previousIndex(): Int = this.index - 1
    }
}
