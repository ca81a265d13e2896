package textrandom

import layoutstate.LayoutRandom

/**
 * True in [chance] out of [outOf] cases.
 */
class RandomChance(private val outOf: Int, private val chance: Int) : LayoutRandom() {
    fun next(): Boolean = nextIndex(outOf) < chance
}
