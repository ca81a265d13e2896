package ly.img.android.pesdk.backend.model.config

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

/**
 * A colour of a colour list (text, brush, sticker tint), as an ARGB int.
 */
data class ColorConfig(@ColorInt val color: Int) : Parcelable {

    private constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorConfig> {
            override fun createFromParcel(source: Parcel) = ColorConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorConfig>(size)
        }
    }
}
