package textrandom

import layoutstate.LayoutRandom

/**
 * A random number out of the current [range].
 */
class RandomRange(private val range: () -> IntRange) : LayoutRandom() {
    fun next(): Int = nextInt(range())
}
