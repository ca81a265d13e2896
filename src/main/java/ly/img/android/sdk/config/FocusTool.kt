/*
 * Converts FocusTool values to and from lowercase strings for configuration parsing; forValue
 * accepts only the exact lowercase names and throws IOException for anything else, including other
 * casings.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class FocusTool {
    GAUSSIAN,
    LINEAR,
    MIRRORED,
    NONE,
    RADIAL;

    fun toValue(): String = when (this) {
        GAUSSIAN -> "gaussian"
        LINEAR -> "linear"
        MIRRORED -> "mirrored"
        NONE -> "none"
        RADIAL -> "radial"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): FocusTool = when (value) {
            "gaussian" -> GAUSSIAN
            "linear" -> LINEAR
            "mirrored" -> MIRRORED
            "none" -> NONE
            "radial" -> RADIAL
            else -> throw IOException("Cannot deserialize FocusTool")
        }
    }
}
