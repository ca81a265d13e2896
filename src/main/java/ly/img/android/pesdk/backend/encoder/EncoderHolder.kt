package ly.img.android.pesdk.backend.encoder

import android.content.ContentResolver
import android.net.Uri

import java.io.FileOutputStream
import java.io.OutputStream

import ly.img.android.AppContext

/**
 * Where the encoders get their output from. `EncoderHolder.openOutputStream(uri)` and
 * `EncoderHolder.OutputStreamProvider.openOutputStream(uri)` are the same opener.
 */
class EncoderHolder private constructor() {

    companion object OutputStreamProvider {
        /**
         * Opens [uri] for writing from its start: a path or file Uri as a file, any other Uri
         * through the content resolver. Null when the resolver has no stream for it.
         */
        @JvmStatic
        fun openOutputStream(uri: Uri): OutputStream? {
            val path = uri.path
            return if ((uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) && path != null) {
                FileOutputStream(path)
            } else {
                AppContext.getContext().contentResolver.openOutputStream(uri, "wt")
            }
        }
    }
}
