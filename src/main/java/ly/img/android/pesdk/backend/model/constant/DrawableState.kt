package ly.img.android.pesdk.backend.model.constant

import android.os.Parcel
import android.os.Parcelable

/**
 * The view state a [ly.img.android.pesdk.backend.decoder.StateSource] image is shown in, with the
 * Android state set it stands for.
 */
enum class DrawableState(vararg val stateSet: Int) : Parcelable {
    DEFAULT,
    PRESSED(android.R.attr.state_pressed),
    SELECTED(android.R.attr.state_selected),
    ACTIVATED(android.R.attr.state_activated),
    DISABLED(-android.R.attr.state_enabled);

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DrawableState> {
            override fun createFromParcel(source: Parcel) = entries[source.readInt()]
            override fun newArray(size: Int) = arrayOfNulls<DrawableState>(size)
        }
    }
}
