package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.ImglySettings

/**
 * The source the editor opens. A new source sends "LoadSettings.SOURCE"; it is neither undone
 * nor counted as an unsaved change.
 */
open class LoadSettings @JvmOverloads constructor(parcel: Parcel? = null) : ImglySettings(parcel) {

    var sourceUri: Uri? by defaultProperty(null, RevertStrategy.NONE, "LoadSettings.SOURCE", false)

    public override fun clone(): Any = super.clone()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoadSettings> = object : Parcelable.Creator<LoadSettings> {
            override fun createFromParcel(source: Parcel): LoadSettings = LoadSettings(source)
            override fun newArray(size: Int): Array<LoadSettings?> = arrayOfNulls(size)
        }
    }
}
