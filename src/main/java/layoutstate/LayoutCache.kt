package layoutstate

/**
 * One of the [values], picked at random and kept until the random version changes.
 */
class LayoutCache<T>(private val values: () -> Array<T>) : LayoutRandom() {
    private var isPicked = false
    private var picked: T? = null

    override fun onUserRandomVersionChange(version: Long) {
        super.onUserRandomVersionChange(version)
        isPicked = false
    }

    fun get(): T {
        if (!isPicked) {
            picked = values().let { it[nextIndex(it.size)] }
            isPicked = true
        }
        @Suppress("UNCHECKED_CAST")
        return picked as T
    }
}
