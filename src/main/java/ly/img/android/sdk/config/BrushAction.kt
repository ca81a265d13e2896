/*
 * Lists the brush actions a configuration can enable, with their lowercase string names.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Describes possible brush actions.
 *
 */
@Suppress("unused")
enum class BrushAction {
    /**
     * Enable color picker.
     *
     */
    COLOR,

    /**
     * Enable hardness slider.
     *
     */
    HARDNESS,

    /**
     * Enable size slider.
     *
     */
    SIZE;

    /**
     * forValue accepts only the exact strings "color", "hardness" and "size" and throws
     * IOException for anything else.
     */
    companion object {
        @Throws(IOException::class)
        @JvmStatic
        fun forValue(value: String): BrushAction = when (value) {
            "color" -> COLOR
            "hardness" -> HARDNESS
            "size" -> SIZE
            else -> throw IOException("Cannot deserialize BrushAction")
        }
    }

    /**
     * Gives back the string that forValue accepts, so the two round-trip.
     */
    fun toValue(): String = when (this) {
        COLOR -> "color"
        HARDNESS -> "hardness"
        SIZE -> "size"
    }
}
