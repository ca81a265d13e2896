package registry

import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.backend.model.config.SemVersion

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

    /**
     * The entry a saved edit of [version] means by [id]: of the entries kept for older files (see
     * [ConfigAsset.getLegacyVersion]) the one of the lowest legacy version not below [version],
     * else the current entry with the id.
     */
    @Synchronized
    fun getAsset(id: String, version: SemVersion): ConfigAsset? =
        entries.values.filter { it.idWithoutVersion == id && it.getLegacyVersion()?.let { legacy -> version <= legacy } == true }
            .minByOrNull { it.getLegacyVersion()!! } ?: entries[id]

    @Synchronized
    override fun iterator(): Iterator<ConfigAsset> = ArrayList(entries.values).iterator()
}
