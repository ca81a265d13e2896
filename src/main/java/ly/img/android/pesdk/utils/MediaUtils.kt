package ly.img.android.pesdk.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import java.io.File

import ly.img.android.AppContext
import ly.img.android.pesdk.backend.model.constant.ExportFormat

/**
 * Puts exported files into the device's gallery.
 */
object MediaUtils {

    /**
     * Makes a saved gallery file visible: a MediaStore entry written with [requestOutputUri] is
     * marked done, a file is handed to the media scanner.
     */
    @JvmStatic
    fun notifyMediaScanner(uri: Uri) {
        val context = AppContext.getContext()
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.contentResolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
            }
        } else {
            uri.path?.let { MediaScannerConnection.scanFile(context, arrayOf(it), null, null) }
        }
    }

    /**
     * Creates the gallery entry an export of [fileFormat] is written to, named [saveFilename] in
     * the folder [saveDir] of Pictures or Movies, and passes its Uri to [callback]; null when it
     * can't be created. From Android 10 on the entry stays pending until [notifyMediaScanner].
     */
    @JvmStatic
    fun requestOutputUri(activity: Activity, fileFormat: ExportFormat, saveDir: String, saveFilename: String, callback: (Uri?) -> Unit) {
        val isVideo = fileFormat.mimeType.startsWith("video/")
        val fileName = saveFilename + fileFormat.fileSuffix
        val uri = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                    put(MediaStore.MediaColumns.MIME_TYPE, fileFormat.mimeType)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, File(if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES, saveDir).path)
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
                val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                activity.contentResolver.insert(collection, values)
            } else {
                @Suppress("DEPRECATION")
                val folder = File(Environment.getExternalStoragePublicDirectory(if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES), saveDir)
                folder.mkdirs()
                Uri.fromFile(File(folder, fileName))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        callback(uri)
    }
}
