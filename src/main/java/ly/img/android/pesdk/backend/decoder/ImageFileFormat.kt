package ly.img.android.pesdk.backend.decoder

/**
 * The file format of an encoded image, told by the signature at the start of its data.
 */
enum class ImageFileFormat {
    PNG,
    JPEG,
    GIF,

    /**
     * Data that is none of the formats above, or no data at all.
     */
    UNSUPPORTED;

    companion object {
        /**
         * Reads the format from the first bytes of a file: PNG starts with 0x89 'P' 'N' 'G',
         * JPEG with 0xFF 0xD8 0xFF and GIF with "GIF8".
         */
        @JvmStatic
        fun fromHeader(header: ByteArray): ImageFileFormat {
            fun at(i: Int) = if (i < header.size) header[i].toInt() and 0xFF else -1
            return when {
                at(0) == 0x89 && at(1) == 'P'.code && at(2) == 'N'.code && at(3) == 'G'.code -> PNG
                at(0) == 0xFF && at(1) == 0xD8 && at(2) == 0xFF -> JPEG
                at(0) == 'G'.code && at(1) == 'I'.code && at(2) == 'F'.code && at(3) == '8'.code -> GIF
                else -> UNSUPPORTED
            }
        }
    }
}
