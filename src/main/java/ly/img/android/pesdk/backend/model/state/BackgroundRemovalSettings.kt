package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * Holds whether the background of the edited image is removed.
 */
open class BackgroundRemovalSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    /**
     * True while the background is removed. Off by default.
     */
    var isEnabled: Boolean by defaultProperty(false, RevertStrategy.PRIMITIVE, "BackgroundRemovalSettings.ENABLED")

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundRemovalSettings> = object : Parcelable.Creator<BackgroundRemovalSettings> {
            override fun createFromParcel(source: Parcel) = BackgroundRemovalSettings(source)
            override fun newArray(size: Int) = arrayOfNulls<BackgroundRemovalSettings?>(size)
        }
    }
}
