package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat

/**
 * Asks the user for permissions on behalf of a screen; the answer comes back through the
 * screen's onRequestPermissionsResult.
 */
interface PermissionSupport {
    val context: Context

    fun requestPermissions(permissions: Array<String>, requestCode: Int)

    /** Asks from [activity], which forwards the answer to helpers.PermissionManager. */
    class StoragePermissionRequest(private val activity: Activity) : PermissionSupport {
        override val context: Context
            get() = activity

        override fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }
}
