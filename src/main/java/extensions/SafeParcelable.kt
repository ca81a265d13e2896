package extensions

import android.os.Parcelable

/**
 * A Parcelable without file descriptors in its contents.
 */
interface SafeParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
