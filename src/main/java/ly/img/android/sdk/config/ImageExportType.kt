/*
 * Maps the image export result type to the string form used in configuration and back again.
 */
package ly.img.android.sdk.config

import java.io.IOException

@Structable
enum class ImageExportType {
    DATA_URL,
    FILE_URL;

    /**
     * @hidden
     * @internal
     */
    fun toValue(): String {
        return when (this) {
            DATA_URL -> "data-url"
            FILE_URL -> "file-url"
        }
    }

    companion object {
        /**
         * @hidden
         * @internal
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): @Structable(customMethodForValue = "forValue") ImageExportType {
            // Matching is exact and case-sensitive, so "Data-URL" throws IOException, while
            // "data-url" gives DATA_URL.
            return when (value) {
                "data-url" -> DATA_URL
                "file-url" -> FILE_URL
                else -> throw IOException("Cannot deserialize ImageExportType")
            }
        }
    }
}
