package transform

import android.os.Parcel
import android.os.Parcelable
import frame.ImageGroupNative
import frame.LayoutModeNative

/**
 * The layout of a frame built from images: the image groups of its four sides (null where a side
 * has none) and which of them own the corners.
 */
data class Transform(
    val layoutMode: LayoutModeNative,
    val top: ImageGroupNative?,
    val left: ImageGroupNative?,
    val right: ImageGroupNative?,
    val bottom: ImageGroupNative?
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        LayoutModeNative.entries[parcel.readInt()],
        parcel.readParcelable(ImageGroupNative::class.java.classLoader),
        parcel.readParcelable(ImageGroupNative::class.java.classLoader),
        parcel.readParcelable(ImageGroupNative::class.java.classLoader),
        parcel.readParcelable(ImageGroupNative::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(layoutMode.ordinal)
        dest.writeParcelable(top, flags)
        dest.writeParcelable(left, flags)
        dest.writeParcelable(right, flags)
        dest.writeParcelable(bottom, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Transform> {
            override fun createFromParcel(source: Parcel) = Transform(source)
            override fun newArray(size: Int) = arrayOfNulls<Transform>(size)
        }
    }
}
