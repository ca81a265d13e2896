/*
 * Maps image export formats to MIME type strings and back, so toValue output always parses through
 * forValue.
 */
package ly.img.android.sdk.config

import java.io.IOException

@Structable
enum class ImageFormat {
    IMAGE_HEIF,
    IMAGE_JPEG,
    IMAGE_PNG,
    IMAGE_TIFF;

    /**
     * @hidden
     * @internal
     */
    fun toValue(): String {
        return when (this) {
            IMAGE_HEIF -> "image/heif"
            IMAGE_JPEG -> "image/jpeg"
            IMAGE_PNG -> "image/png"
            IMAGE_TIFF -> "image/tiff"
        }
    }

    companion object {
        /**
         * @hidden
         * @internal
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): @Structable(customMethodForValue = "forValue") ImageFormat {
            // Only these four exact lowercase strings are accepted, so "image/jpg" or "IMAGE/PNG"
            // throws IOException.
            return when (value) {
                "image/heif" -> IMAGE_HEIF
                "image/jpeg" -> IMAGE_JPEG
                "image/png" -> IMAGE_PNG
                "image/tiff" -> IMAGE_TIFF
                else -> throw IOException("Cannot deserialize ImageFormat")
            }
        }
    }
}
