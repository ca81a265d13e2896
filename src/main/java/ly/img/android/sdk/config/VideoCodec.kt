/*
 * Video codecs and their lower-case configuration strings, converted in both directions. forValue
 * throws IOException for any unknown string.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class VideoCodec {
    H264,
    HEVC,
    VP8;

    fun toValue() = when (this) {
        H264 -> "h264"
        HEVC -> "hevc"
        VP8 -> "vp8"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = when (value) {
            "h264" -> H264
            "hevc" -> HEVC
            "vp8" -> VP8
            else -> throw IOException("Cannot deserialize VideoCodec")
        }
    }
}
