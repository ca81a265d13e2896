package layoutstate

import kotlin.random.Random
import kotlin.random.nextInt

/**
 * Random numbers of a layout: the same random version gives the same sequence.
 */
open class LayoutRandom : LayoutListener {
    private var random = Random(0)

    override fun onUserRandomVersionChange(version: Long) {
        random = Random(version)
    }

    fun nextInt(range: IntRange): Int = random.nextInt(range)

    /**
     * A random index below [count].
     */
    fun nextIndex(count: Int): Int = random.nextInt(count)
}
