package ly.img.android.pesdk.utils

import android.content.ContentResolver
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.IOException
import java.net.URL
import ly.img.android.AppContext
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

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

    /**
     * A Uri the media decoders can open for [uri]: files, content and resources as they are; an
     * asset or a web address copied once into the cache folder of the editor's context. Null
     * when the data can't be read.
     */
    @JvmStatic
    fun resolveUri(stateHandler: StateHandler, uri: Uri): Uri? = try {
        val path = uri.path ?: ""
        when {
            uri.scheme == "http" || uri.scheme == "https" || path.startsWith("/android_asset/") -> {
                val context = stateHandler.context ?: AppContext.getContext()
                val file = File(File(context.cacheDir, "imgly_uri_cache").apply { mkdirs() }, "${uri.toString().hashCode()}_${uri.lastPathSegment}")
                if (!file.exists()) {
                    val input = if (path.startsWith("/android_asset/")) Decoder.getInputStream(uri) else URL(uri.toString()).openStream()
                    try {
                        input.use { source -> file.outputStream().use { source.copyTo(it) } }
                    } catch (e: Exception) {
                        file.delete()
                        throw e
                    }
                }
                Uri.fromFile(file)
            }
            uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE -> uri.takeIf { File(path).canRead() }
            else -> uri.also { Decoder.getInputStream(it).close() }
        }
    } catch (e: IOException) {
        null
    }

    /**
     * [videoSource] over the Uri [resolveUri] gives for it; the source itself when that fails.
     */
    @JvmStatic
    fun resolveVideoSource(stateHandler: StateHandler, videoSource: VideoSource): VideoSource =
        videoSource.sourceAsUri?.let { resolveUri(stateHandler, it) }?.let { VideoSource.create(it) } ?: videoSource
}
