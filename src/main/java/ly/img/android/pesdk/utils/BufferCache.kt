package ly.img.android.pesdk.utils

/**
 * Holds one reusable value. [onChange] hears of every new value, null when it was dropped.
 */
class BufferCache<T>(private val onChange: ((T?) -> Unit)? = null) {
    /** Marks whether the cached value may still be reused; [get] replaces an invalid one. */
    inner class Holder {
        @Volatile
        var valid = true
        val cache: BufferCache<T> get() = this@BufferCache
    }

    val holder = Holder()

    var value: T? = null
        @Synchronized get
        @Synchronized set(value) {
            field = value
            holder.valid = true
            onChange?.invoke(value)
        }

    /** The cached value, or a new one from [create] if none is cached or it is not valid. */
    @Synchronized
    fun get(create: () -> T): T = value.takeIf { it != null && holder.valid } ?: create().also { value = it }

    /** Drops [released] if it is the cached value. */
    @Synchronized
    fun onRelease(released: T) {
        if (value === released) value = null
    }

    @Synchronized
    fun clear() {
        value = null
    }
}
