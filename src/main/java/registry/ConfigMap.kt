package registry

import ly.img.android.pesdk.backend.model.config.ConfigAsset

/**
 * The entries of one config type (panels, titles, the assets of one kind) by their ids.
 * An entry added under an id that is already there replaces the earlier one.
 */
class ConfigMap(val type: Class<out ConfigAsset>) : Iterable<ConfigAsset> {

    private val entries = LinkedHashMap<String, ConfigAsset>()

    @Synchronized
    fun add(entry: ConfigAsset): ConfigMap {
        require(type.isInstance(entry)) { "${entry.javaClass.name} is no ${type.name}" }
        entries[entry.id] = entry
        return this
    }

    @Synchronized
    fun remove(entry: ConfigAsset): ConfigMap {
        entries.remove(entry.id, entry)
        return this
    }

    @Synchronized
    fun findById(id: String?): ConfigAsset? = entries[id]

    @Synchronized
    override fun iterator(): Iterator<ConfigAsset> = ArrayList(entries.values).iterator()
}
