package ly.img.android.sdk.config

import java.io.IOException

/**
 * How an exported serialization is handed back: as a file or as an object.
 */
enum class SerializationExportType {
    FILE_URL,
    OBJECT;

    fun toValue() = when (this) {
        FILE_URL -> "file-url"
        OBJECT -> "object"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = when (value) {
            "file-url" -> FILE_URL
            "object" -> OBJECT
            else -> throw IOException("Cannot deserialize SerializationExportType")
        }
    }
}
