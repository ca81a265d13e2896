/*
 * Maps text property actions to their string values and back; forValue compares each constant's
 * value exactly, so "Font" or an unknown string throws IOException instead of returning null.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TextAction(private val value: String) {

    ALIGNMENT("alignment"),
    BACKGROUNDCOLOR("backgroundcolor"),
    COLOR("color"),
    FONT("font"),
    DURATION("duration");

    fun toValue(): String {
        return value
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): TextAction {
            return values().firstOrNull { it.value == value } ?: throw IOException("Cannot deserialize TextAction")
        }
    }

}
