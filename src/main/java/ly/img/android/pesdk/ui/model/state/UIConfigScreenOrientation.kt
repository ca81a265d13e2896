/*
 * A parcelable settings object that holds the screen orientation mode for the activities. Each
 * Mode carries the matching ActivityInfo orientation constant in activityInfoId. Both properties
 * are stored through DefaultPropertyDelegate with RevertStrategy.NONE. The mode's delegate also
 * carries the name "UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE", while manifestValue's
 * delegate carries none.
 */
package ly.img.android.pesdk.ui.model.state

import android.content.pm.ActivityInfo
import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Adds the option to set screen orientation of the different [Activity]s.
 */
open class UIConfigScreenOrientation @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {
    enum class Mode(val activityInfoId: Int) {
        PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
        LOCKED(ActivityInfo.SCREEN_ORIENTATION_LOCKED),
        /**
         * MANIFEST maps to UNSPECIFIED, which requests no particular orientation.
         */
        MANIFEST(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    /**
     * The screen orientation mode, [Mode.MANIFEST] by default.
     */
    var mode: Mode by DefaultPropertyDelegate(
        Mode.MANIFEST,
        Mode::class.java,
        RevertStrategy.NONE,
        true,
        arrayOf("UIConfigScreenOrientation.ORIENTATION_MODE_CHANGE"),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * The boxed Integer class lets the delegate hold the null default.
     */
    internal var manifestValue: Int? by DefaultPropertyDelegate(
        null,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf<String>(),
        null,
        null,
        null,
        null,
        null
    )

    @Throws(CloneNotSupportedException::class)
    override fun clone() = super.clone()

    companion object {
        // @field:JvmField exposes CREATOR as a static field, which the Parcelable contract
        // requires.
        @field:JvmField
        val CREATOR = object : Parcelable.Creator<UIConfigScreenOrientation> {
            // Rebuilds the settings from the parcel through the constructor, which hands it to
            // ImglySettings.
            override fun createFromParcel(source: Parcel): UIConfigScreenOrientation {
                return UIConfigScreenOrientation(source)
            }

            override fun newArray(size: Int): Array<UIConfigScreenOrientation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
