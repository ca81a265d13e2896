package helpers

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Permission checks of the camera screen.
 */
object PermissionHelper {

    interface Callback {
        fun onPermissionGranted()
        fun onPermissionDenied()
    }

    /** True if [permission] is granted. */
    @JvmStatic
    fun checkPermissions(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Hands the answer to a permission request to the request that waits for it. */
    @JvmStatic
    fun handleResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
}
