/*
 * An image button that shows the newest photo from the device gallery as a preview. After
 * construction it posts a permission check, and only if read access to images is already granted
 * does it start a background task. That task queries MediaStore images sorted newest first,
 * decodes the first matching file at the view's width, and then sets the bitmap and rotation back
 * on the main thread. The companion flag is shared by every instance and lets new buttons skip the
 * whole chain.
 */
package ly.img.android.pesdk.ui.activity.widgets.buttons

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.provider.MediaStore
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import java.io.File

import helpers.PermissionHelper

import ly.img.android.AppContext
import ly.img.android.pesdk.utils.BitmapConstants
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriUtils

class GalleryButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatImageView(context, attrs, defStyle), PermissionHelper.Callback {
    val loadLastImage: ThreadUtils.Task = LastImageLoader(
        "LoadLastImage" + System.identityHashCode(null),
        this
    )

    init {
        if (!imagesLoaded) {
            // Posting defers the check until the main thread handles its queue, so it never runs
            // inside the constructor.
            post { checkPermissionAndLoad() }
        }
    }

    override fun onPermissionDenied() {

    }

    override fun onPermissionGranted() {
        post { loadLastImage.runInBackground() }
    }

    private fun checkPermissionAndLoad() {
        // API 33 (TIRAMISU) and above use the media-specific image permission, and older releases
        // use the external storage permission.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

        // When the permission is missing nothing happens here, because loading only starts through
        // onPermissionGranted.
        val granted = PermissionHelper.checkPermissions(context, permission)
        if (granted) {
            onPermissionGranted()
        }

    }

    private class LastImageLoader(name: String, private val button: GalleryButton) : ThreadUtils.Task(name) {
        override fun run() {
            // The measured width is read on the main thread and becomes the target size for
            // decoding; it stays 0 until the view has been measured.
            val viewWidth = ThreadUtils.syncWithMainThread<Int> { button.getMeasuredWidth() }
            // Column index 1 is DATA, the file path that the loop below reads.
            val projection = arrayOf(MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, dateTakenColumn)
            var bitmap: Bitmap? = null
            var exifRotation = 0
            // Sorting by date taken in descending order puts the newest image first; a null cursor
            // is handled below.
            val cursor = AppContext.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                dateTakenColumn + " DESC"
            )
            // use closes the cursor even when the loop exits through break.
            cursor.use {
                if (cursor != null && cursor.count > 0) {
                    // Only an existing image inside a "DCIM" folder is shown
                    cursor.moveToFirst()
                    do {
                        val imageLocation: String = cursor.getString(1)
                        exifRotation = UriUtils.getExifRotation(imageLocation)
                        // The test matches "DCIM" anywhere in the path, so
                        // "/storage/emulated/0/DCIM/Camera/a.jpg" passes.
                        if (imageLocation.contains("DCIM") && File(imageLocation).exists()) {
                            bitmap = BitmapConstants.decodeSampledBitmap(imageLocation, viewWidth, true)
                            break
                        }
                    } while (cursor.moveToNext())
                }
            }
            // View changes happen on the main thread; if nothing matched, the bitmap stays null.
            ThreadUtils.syncWithMainThread {
                button.setImageBitmap(bitmap)
                button.setRotation(exifRotation.toFloat())
            }
        }
    }

    companion object {
        @JvmField
        var imagesLoaded: Boolean = false
        /**
         * The same column is used in the projection and in the sort order.
         */
        private val dateTakenColumn: String = MediaStore.Images.ImageColumns.DATE_TAKEN
    }
}
