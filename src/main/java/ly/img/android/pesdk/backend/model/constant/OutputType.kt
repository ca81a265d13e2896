package ly.img.android.pesdk.backend.model.constant

/**
 * Where the exported file goes.
 */
enum class OutputType {
    /** A temporary file in the cache folder. */
    TEMP,
    /** A new gallery entry in the chosen folder. */
    GALLERY_URI,
    /** The uri the caller gave. */
    USER_URI
}
