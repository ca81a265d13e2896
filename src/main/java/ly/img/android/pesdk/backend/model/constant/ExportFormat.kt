package ly.img.android.pesdk.backend.model.constant

/**
 * The format of an exported file. [fileSuffix] names the file (with its dot) and [mimeType] is
 * what a writer of that format is asked for: the image type for images, the codec for videos.
 */
enum class ExportFormat(val fileSuffix: String, val mimeType: String) {
    /**
     * Chosen from the source when the export starts (EditorSaveState.resolveOutputFormat), so no
     * file is ever written in this format.
     */
    AUTO("", "*/*"),
    IMAGE_JPEG(".jpg", "image/jpeg"),
    IMAGE_PNG(".png", "image/png"),
    VIDEO_MP4(".mp4", "video/avc"),
    VIDEO_VP8(".webm", "video/x-vnd.on2.vp8")
}
