package ly.img.android.pesdk.utils

import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.IOException

object UriUtils {
    /** The clockwise rotation in degrees the EXIF orientation of the image file at [path] asks for; 0 without one. */
    @JvmStatic
    fun getExifRotation(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
            ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
            ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }

    /** Deletes the file a file:// (or scheme-less) [uri] names; true if it was deleted. */
    @JvmStatic
    fun deleteUri(uri: Uri): Boolean {
        val path = uri.path
        return (uri.scheme == null || uri.scheme == "file") && path != null && File(path).delete()
    }
}
