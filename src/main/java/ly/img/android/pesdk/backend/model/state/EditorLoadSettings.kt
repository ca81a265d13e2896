/*
 * Settings tied to editor loading that lazily look up the LoadSettings and LoadState instances
 * through obtainSettings. They always report themselves as not exportable. The companion holds a
 * mutable maxSize, a default image source built from a drawable resource, and the CREATOR used to
 * rebuild instances from a Parcel.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class EditorLoadSettings : ImglySettings {

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel)

    // Resolved lazily from the state handler on first access.
    private val loadSettings = lazy { obtainSettings(LoadSettings::class.java) }
    /**
     * Like loadSettings, this resolves only on first access, so obtainSettings is not called while
     * the object is being constructed.
     */
    private val loadState = lazy { obtainSettings(LoadState::class.java) }

    companion object {

        /**
         * This is a mutable static shared by every instance because it lives in the companion. Its
         * starting value is 64, and a change here affects all later readers.
         */
        @JvmField
        var maxSize: Int = 64
        /**
         * Default image source.
         */
        private val defaultImageSource = ImageSource.create(R.drawable.imgly_gallery)

        @JvmField
        val CREATOR: Parcelable.Creator<EditorLoadSettings> = object : Parcelable.Creator<EditorLoadSettings> {
            override fun createFromParcel(source: Parcel): EditorLoadSettings {
                return EditorLoadSettings(source)
            }

            override fun newArray(size: Int): Array<EditorLoadSettings?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Always reports these settings as not exportable.
     */
    override fun isExportable(): Boolean {
        // Returning false for every instance keeps these settings out of any export that checks
        // isExportable.
        return false
    }

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Returning 0 states that the parcelled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

}
