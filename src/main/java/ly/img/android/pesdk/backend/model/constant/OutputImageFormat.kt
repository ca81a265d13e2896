package ly.img.android.pesdk.backend.model.constant

/**
 * The image formats a photo can be exported in.
 */
enum class OutputImageFormat(val exportFormat: ExportFormat) {
    JPEG(ExportFormat.IMAGE_JPEG),
    PNG(ExportFormat.IMAGE_PNG)
}
