package common

/**
 * A recycle scope: objects added to [trackedObjects] are recycled together with the scope.
 * [attach] makes the scope their owner.
 */
class ObjectPool3 private constructor() : ObjectPool {
    override var owner: ObjectPool? = null

    private val tracked = ArrayList<ObjectPool>()

    fun trackedObjects(): MutableList<ObjectPool> = tracked

    fun attach(obj: ObjectPool) {
        obj.owner = this
    }

    override fun reset() {
        tracked.clear()
    }

    override fun recycle() {
        // A copy, because an object recycled here may touch this scope again.
        ArrayList(tracked).forEach { it.recycle() }
        POOL.recycle(this)
    }

    companion object POOL : ObjectPool2<ObjectPool3>(100, { ObjectPool3() })
}
