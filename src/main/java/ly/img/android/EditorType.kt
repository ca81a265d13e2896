package ly.img.android

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import java.io.Serializable

/**
 * The editor a settings list belongs to: the photo editor, the video editor, or not yet known.
 */
enum class EditorType : Serializable {
    PESDK,
    VESDK,
    UNKNOWN;

    /**
     * The photo editor has every feature but the video ones, the video editor has all, an
     * unknown editor none.
     */
    fun hasFeature(feature: Feature) = when (this) {
        PESDK -> !feature.videoOnly
        VESDK -> true
        UNKNOWN -> false
    }

    companion object {
        /** The intent extra that names the editor (the key EditorSDKResult writes the product under). */
        private const val PRODUCT_EXTRA = "PRODUCT"

        /**
         * The editor type the activity of [context] was started with, UNKNOWN when it has none.
         */
        @JvmStatic
        fun fromContext(context: Context): EditorType {
            var current: Context? = context
            while (current != null && current !is Activity) {
                current = (current as? ContextWrapper)?.baseContext
            }
            val intent = (current as? Activity)?.intent ?: return UNKNOWN
            val type = if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(PRODUCT_EXTRA, EditorType::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(PRODUCT_EXTRA) as? EditorType
            }
            return type ?: UNKNOWN
        }
    }
}
