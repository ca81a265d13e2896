/*
 * Converts between the container constants and their MIME type strings. forValue needs an exact,
 * case-sensitive match and throws IOException otherwise, so video/MP4 is refused.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Video containers by their MIME types.
 */
enum class VideoFormat {
    VIDEO_MP4,
    VIDEO_QUICKTIME;

    fun toValue() = when (this) {
        VIDEO_MP4 -> "video/mp4"
        VIDEO_QUICKTIME -> "video/quicktime"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = when (value) {
            "video/mp4" -> VIDEO_MP4
            "video/quicktime" -> VIDEO_QUICKTIME
            else -> throw IOException("Cannot deserialize VideoFormat")
        }
    }
}
