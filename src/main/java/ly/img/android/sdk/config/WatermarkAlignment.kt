/*
 * Watermark positions with camel-case configuration strings such as bottomLeft. toValue and
 * forValue invert each other.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Where the watermark sits on the exported image or video.
 */
enum class WatermarkAlignment {
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CENTER,
    TOP_LEFT,
    TOP_RIGHT;

    fun toValue() = when (this) {
        BOTTOM_LEFT -> "bottomLeft"
        BOTTOM_RIGHT -> "bottomRight"
        CENTER -> "center"
        TOP_LEFT -> "topLeft"
        TOP_RIGHT -> "topRight"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so bottom_left or BottomLeft throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = when (value) {
            "bottomLeft" -> BOTTOM_LEFT
            "bottomRight" -> BOTTOM_RIGHT
            "center" -> CENTER
            "topLeft" -> TOP_LEFT
            "topRight" -> TOP_RIGHT
            else -> throw IOException("Cannot deserialize WatermarkAlignment")
        }
    }
}
