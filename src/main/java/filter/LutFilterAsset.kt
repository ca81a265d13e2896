package filter

import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A filter given by a colour lookup table: [lutSource] is an image of the 3D table's blue slices,
 * laid out in [horizontalTileCount] columns and [verticalTileCount] rows; each slice maps red
 * (x) and green (y) to the filtered colour.
 */
class LutFilterAsset : FilterAsset.FilterValueAsset {

    val lutSource: ImageSource
    val verticalTileCount: Int
    val horizontalTileCount: Int

    constructor(id: String, lutSource: ImageSource, verticalTileCount: Int, horizontalTileCount: Int) : super(id) {
        this.lutSource = lutSource
        this.verticalTileCount = verticalTileCount
        this.horizontalTileCount = horizontalTileCount
    }

    private constructor(parcel: Parcel) : super(parcel) {
        lutSource = parcel.readParcelable(ImageSource::class.java.classLoader)!!
        verticalTileCount = parcel.readInt()
        horizontalTileCount = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(lutSource, flags)
        dest.writeInt(verticalTileCount)
        dest.writeInt(horizontalTileCount)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LutFilterAsset> {
            override fun createFromParcel(source: Parcel) = LutFilterAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<LutFilterAsset>(size)
        }
    }
}
