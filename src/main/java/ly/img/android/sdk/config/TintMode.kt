/*
 * Converts tint modes to and from their lowercase names; forValue accepts only the four exact
 * strings and throws IOException for any other, including different letter case.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TintMode {
    NONE,
    SOLID,
    COLORIZED,
    ADJUSTMENTS;


    /**
     * Each mode maps to its name, matching forValue.
     */
    fun toValue() = when (this) {
        NONE -> "none"
        SOLID -> "solid"
        COLORIZED -> "colorized"
        ADJUSTMENTS -> "adjustments"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = when (value) {
            "none" -> NONE
            "solid" -> SOLID
            "colorized" -> COLORIZED
            "adjustments" -> ADJUSTMENTS
            else -> throw IOException("Cannot deserialize TintMode")
        }
    }
}
