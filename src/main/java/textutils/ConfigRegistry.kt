package textutils

import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.model.state.AssetConfig
import kotlin.reflect.KClass

/**
 * Finds the fonts of text designs.
 */
object ConfigRegistry {
    /**
     * The font [id] of [config], or the system font where the config has no such font.
     */
    fun get(config: AssetConfig, type: KClass<FontConfig>, id: String): FontConfig =
        config.getAssetById(type.java, id) ?: FontConfig.SYSTEM_FONT
}
