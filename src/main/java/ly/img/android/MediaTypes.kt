package ly.img.android

import android.net.Uri
import android.webkit.MimeTypeMap

/**
 * The kinds of media a picked uri can hold.
 */
enum class MediaTypes(private val mimePrefix: String) {
    IMAGE("image/"),
    VIDEO("video/");

    companion object {
        /**
         * The media type of [uri], from the content resolver's mime type or else the file
         * extension; null when it is neither image nor video.
         */
        @JvmStatic
        fun getType(uri: Uri): MediaTypes? {
            val mimeType = AppContext.getContext().contentResolver.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase())
                ?: return null
            return values().firstOrNull { mimeType.startsWith(it.mimePrefix) }
        }
    }
}
