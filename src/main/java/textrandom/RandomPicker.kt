package textrandom

import layoutstate.LayoutRandom

/**
 * A random item of the current [items].
 */
class RandomPicker<T>(private val items: () -> List<T>) : LayoutRandom() {
    fun next(): T = items().let { it[nextIndex(it.size)] }
}
