/*
 * Sticker actions with their lower-case configuration strings. forValue also accepts a string with
 * underscores, because it strips them before comparing.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * The options offered for a selected sticker.
 */
enum class StickerAction {
    BRIGHTNESS,
    COLOR,
    CONTRAST,
    DURATION,
    OPACITY,
    REMOVE_BACKGROUND,
    REPLACE,
    SATURATION,
    STRAIGHTEN;

    fun toValue() = when (this) {
        BRIGHTNESS -> "brightness"
        COLOR -> "color"
        CONTRAST -> "contrast"
        DURATION -> "duration"
        OPACITY -> "opacity"
        // The only constant whose string drops the underscore of its name.
        REMOVE_BACKGROUND -> "removebackground"
        REPLACE -> "replace"
        SATURATION -> "saturation"
        STRAIGHTEN -> "straighten"
    }

    companion object {
        /**
         * Both remove_background and removebackground give REMOVE_BACKGROUND. Matching is
         * case-sensitive, and any other string throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = values().firstOrNull { it.toValue() == value.replace("_", "") }
            ?: throw IOException("Cannot deserialize StickerAction")
    }
}
