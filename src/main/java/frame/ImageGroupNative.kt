package frame

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * The images of one frame side: a [start] and [end] piece and the [mid] piece between them,
 * filled in by [midMode]. A missing piece is null.
 */
data class ImageGroupNative(
    val start: ImageSource?,
    val mid: ImageSource?,
    val midMode: TileModeNative,
    val end: ImageSource?
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readParcelable(ImageSource::class.java.classLoader),
        parcel.readParcelable(ImageSource::class.java.classLoader),
        TileModeNative.entries[parcel.readInt()],
        parcel.readParcelable(ImageSource::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(start, flags)
        dest.writeParcelable(mid, flags)
        dest.writeInt(midMode.ordinal)
        dest.writeParcelable(end, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageGroupNative> {
            override fun createFromParcel(source: Parcel) = ImageGroupNative(source)
            override fun newArray(size: Int) = arrayOfNulls<ImageGroupNative>(size)
        }
    }
}
