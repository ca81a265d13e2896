package ly.img.android.pesdk.backend.exif

/**
 * EXIF tags the editor writes into exported images.
 */
object ExifTags {
    /**
     * A tag of the first image directory (IFD0) by its TIFF tag number.
     */
    enum class ExifTag(val id: Int) {
        /** Image orientation, a SHORT as in ExifInterface.ORIENTATION_*. */
        ORIENTATION(0x0112)
    }
}
