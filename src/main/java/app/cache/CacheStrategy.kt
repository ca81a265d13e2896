package app.cache

import k3.a_2

enum class CacheStrategy(vararg sources: a_2) {
    NONE(a_2.LOCAL, a_2.REMOTE),
    DISK(a_2.DATA_DISK_CACHE, a_2.RESOURCE_DISK_CACHE),
    MEMORY(a_2.MEMORY_CACHE);

    private val dataSources: Array<out a_2> = sources

    companion object {
        /**
         * Returns the first entry listing the value; an unlisted value falls back to NONE.
         */
        fun findByDataSource(value: a_2) =
            values().firstOrNull { value in it.dataSources } ?: NONE
    }
}
