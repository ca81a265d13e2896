package ly.img.android.pesdk.backend.model

import android.os.Build
import android.os.Environment

/**
 * Whether the app runs under scoped storage, where files outside its own folders are reached
 * through MediaStore and the storage access framework only.
 */
object ScopedStorage {
    /**
     * From Android 10 on, unless the app still has legacy external storage.
     */
    @JvmStatic
    fun isEnabled(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()
}
