package layoutstate

/**
 * Told when the user asks for another random version of a layout, e.g. the seed of a text design
 * layer.
 */
interface LayoutListener {
    fun onUserRandomVersionChange(version: Long)
}

/**
 * Registers this in [listeners], so that it follows the random version of their layout.
 */
fun <T : LayoutListener> T.wrap(listeners: MutableSet<LayoutListener>): T = also { listeners.add(it) }
