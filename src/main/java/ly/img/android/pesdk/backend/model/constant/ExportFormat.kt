package ly.img.android.pesdk.backend.model.constant

/**
 * The format of an exported file: the suffix of its name (with the dot) and its MIME type. A video
 * format also names its codec: MP4 files hold H.264, WebM files VP8.
 */
enum class ExportFormat(val fileSuffix: String, val mimeType: String) {
    /**
     * Chosen from the source when the export starts (EditorSaveState.resolveOutputFormat), so no
     * file is ever written in this format.
     */
    AUTO("", "*/*"),
    IMAGE_JPEG(".jpg", "image/jpeg"),
    IMAGE_PNG(".png", "image/png"),
    VIDEO_MP4(".mp4", "video/mp4"),
    VIDEO_VP8(".webm", "video/webm")
}
