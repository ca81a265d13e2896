/*
 * Converts trim modes to and from strings; forValue tries an exact match, then retries with
 * underscores removed, so "if_needed" yields IF_NEEDED, and throws IOException otherwise.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ForceTrimMode(private val value: String) {
    ALWAYS("always"),
    SILENT("silent"),
    IF_NEEDED("ifneeded");

    fun toValue(): String = value

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): ForceTrimMode = values().find { it.value == value }
            ?: values().find { it.value == value.replace("_", "") }
            ?: throw IOException("Cannot deserialize ForceTrimMode")
    }
}
