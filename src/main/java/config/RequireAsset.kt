package config

import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.config.ConfigAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig

/**
 * The asset of the given type with the id; throws if the config has none.
 */
fun <T : ConfigAsset> AssetConfig.requireAssetById(type: KClass<T>, id: String): T =
    getAssetById(type.java, id) ?: throw NoSuchElementException("No ${type.java.simpleName} with id \"$id\" in the AssetConfig")
