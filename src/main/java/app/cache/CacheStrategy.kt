/*
 * Maps the Glide DataSource a resource was loaded from to the cache tier it stands for, with each
 * constant owning its sources.
 */
package app.cache

import com.bumptech.glide.load.DataSource

enum class CacheStrategy(vararg sources: DataSource) {
    NONE(DataSource.LOCAL, DataSource.REMOTE),
    DISK(DataSource.DATA_DISK_CACHE, DataSource.RESOURCE_DISK_CACHE),
    MEMORY(DataSource.MEMORY_CACHE);

    private val dataSources: Array<out DataSource> = sources

    companion object {
        /**
         * Scans the constants in declared order; a source listed under none of them falls back to
         * NONE.
         */
        fun findByDataSource(value: DataSource) =
            values().firstOrNull { value in it.dataSources } ?: NONE
    }
}
