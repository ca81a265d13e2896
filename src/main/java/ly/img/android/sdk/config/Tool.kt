/*
 * Converts editor tools to and from lowercase names. toValue and forValue are separate when
 * expressions, so adding a tool means adding a branch to both. toValue will not compile without
 * it, but forValue will, and the new name would then throw IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class Tool {
    ADJUSTMENT,
    BRUSH,
    FILTER,
    FOCUS,
    FRAME,
    OVERLAY,
    STICKER,
    TEXT,
    TEXTDESIGN,
    TRANSFORM,
    TRIM,
    COMPOSITION,
    AUDIO;


    fun toValue() = when (this) {
        ADJUSTMENT -> "adjustment"
        BRUSH -> "brush"
        FILTER -> "filter"
        FOCUS -> "focus"
        FRAME -> "frame"
        OVERLAY -> "overlay"
        STICKER -> "sticker"
        TEXT -> "text"
        TEXTDESIGN -> "textdesign"
        TRANSFORM -> "transform"
        TRIM -> "trim"
        COMPOSITION -> "composition"
        AUDIO -> "audio"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Text" throws rather than returning TEXT.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = when (value) {
            "adjustment" -> ADJUSTMENT
            "brush" -> BRUSH
            "filter" -> FILTER
            "focus" -> FOCUS
            "frame" -> FRAME
            "overlay" -> OVERLAY
            "sticker" -> STICKER
            "text" -> TEXT
            "textdesign" -> TEXTDESIGN
            "transform" -> TRANSFORM
            "trim" -> TRIM
            "composition" -> COMPOSITION
            "audio" -> AUDIO
            else -> throw IOException("Cannot deserialize Tool")
        }
    }
}
