package ly.img.android.pesdk.utils

import android.net.Uri
import android.util.Base64
import java.io.File

/**
 * Files made from in-memory data, kept while settings lists refer to them. A settings list that is
 * written to a parcel collects the keys of all kept files; the list read from that parcel retains
 * them until it releases them, and a file nobody retains any more is deleted.
 */
object TrackingRegistry {
    private val retainCounts = HashMap<String, Int>()

    /** Writes base64 encoded [data] to a temporary file and keeps it under its Uri as key. */
    @JvmStatic
    fun toUri(data: String): Uri {
        val file = File.createTempFile("tracked", ".data").apply { deleteOnExit() }
        file.writeBytes(Base64.decode(data, Base64.DEFAULT))
        val uri = Uri.fromFile(file)
        synchronized(this) { retainCounts[uri.toString()] = 0 }
        return uri
    }

    /** With a set, adds the keys of all kept files to it, each retained once more; null does nothing. */
    @JvmStatic
    @Synchronized
    fun setCollector(collector: MutableSet<in String>?) {
        if (collector == null) return
        for (key in retainCounts.keys) {
            retainCounts[key] = retainCounts.getValue(key) + 1
            collector.add(key)
        }
    }

    /** Releases [keys] once each; a file no longer retained is deleted. */
    @JvmStatic
    @Synchronized
    fun releaseKeys(keys: Set<*>) {
        for (key in keys) {
            val count = retainCounts[key] ?: continue
            if (count > 1) {
                retainCounts[key as String] = count - 1
            } else {
                retainCounts.remove(key)
                Uri.parse(key as String).path?.let { File(it).delete() }
            }
        }
    }
}
