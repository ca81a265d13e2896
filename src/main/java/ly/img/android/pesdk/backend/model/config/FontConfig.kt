/*
 * Wraps a font uri as a parcelable config asset and loads its Typeface on first use, choosing the
 * loader by the uri: no uri or path gives the default typeface, a resource uri a font resource, a
 * path under the asset prefix an asset, and any other path a file.
 */
package ly.img.android.pesdk.backend.model.config

import android.content.ContentResolver
import android.graphics.Typeface
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.core.content.res.ResourcesCompat
import ly.img.android.AppContext

/**
 * A font asset. [fontUri] points into the app's assets (`file:///android_asset/fonts/x.ttf`), its
 * resources (`android.resource://<package>/<font id>`) or to a font file; null stands for the
 * system font.
 */
class FontConfig : ConfigAsset {

    override val configType get() = FontConfig::class.java

    private val fontUri: Uri?

    constructor(id: String, fontUri: Uri?) : super(id) {
        this.fontUri = fontUri
    }

    private constructor(parcel: Parcel) : super(parcel) {
        fontUri = parcel.readParcelable(Uri::class.java.classLoader)
    }

    /**
     * Loaded on first use.
     */
    val typeface: Typeface by lazy {
        val uri = fontUri
        val path = uri?.path
        when {
            uri == null || path == null -> Typeface.DEFAULT
            uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE ->
                ResourcesCompat.getFont(AppContext.getContext(), uri.lastPathSegment!!.toInt()) ?: Typeface.DEFAULT
            path.startsWith(ASSET_PATH) -> Typeface.createFromAsset(AppContext.getContext().assets, path.removePrefix(ASSET_PATH))
            else -> Typeface.createFromFile(path)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the base fields, in the order the parcel constructor reads them back.
        dest.writeParcelable(fontUri, flags)
    }

    companion object {
        private const val ASSET_PATH = "/android_asset/"

        @JvmField
        val SYSTEM_FONT = FontConfig("imgly_font_system", null)

        @JvmField
        val CREATOR = object : Parcelable.Creator<FontConfig> {
            override fun createFromParcel(source: Parcel) = FontConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<FontConfig>(size)
        }
    }
}
