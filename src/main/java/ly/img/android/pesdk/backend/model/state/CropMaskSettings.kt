/*
 * Stores a single Int radius for crop-mask roundness, with a default of 0 and the event name
 * CropMaskSettings.RADIUS handed to its delegate. One constructor takes an optional Parcel: a null
 * Parcel builds a fresh instance, and a real one restores saved state through ImglySettings.
 * CREATOR supplies the Parcel path.
 */
package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads

import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

open class CropMaskSettings @JvmOverloads constructor(
        parcel: Parcel? = null
) : ImglySettings(parcel) {
    /**
     * Roundness radius, 0 by default.
     */
    var radius: Int by DefaultPropertyDelegate(0, Int::class.javaObjectType, RevertStrategy.PRIMITIVE, true, arrayOf("CropMaskSettings.RADIUS"), null, null, null, null, null)

    /**
     * This forwards to the superclass clone, and the caller must cast the result.
     */
    override fun clone(): Any {
        return super.clone()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropMaskSettings> = object : Parcelable.Creator<CropMaskSettings> {
            override fun createFromParcel(source: Parcel): CropMaskSettings {
                // Because the argument is non-null, the instance is restored from the Parcel
                // rather than built fresh.
                return CropMaskSettings(source)
            }

            override fun newArray(size: Int): Array<CropMaskSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
