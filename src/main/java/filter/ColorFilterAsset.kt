/*
 * Adds two ARGB colour ints to the base filter asset and carries them through a Parcel after the
 * base class's own fields.
 */
package filter

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

/**
 * A duotone filter: the image's luminance is mapped onto the gradient from [darkColor] (black) to
 * [lightColor] (white).
 */
class ColorFilterAsset : FilterAsset.FilterValueAsset {

    @ColorInt
    val lightColor: Int

    @ColorInt
    val darkColor: Int

    constructor(id: String, @ColorInt lightColor: Int, @ColorInt darkColor: Int) : super(id) {
        this.lightColor = lightColor
        this.darkColor = darkColor
    }

    /**
     * Reads the colours in the order writeToParcel writes them, light then dark, after the base
     * fields; changing either order swaps or corrupts the restored values.
     */
    private constructor(parcel: Parcel) : super(parcel) {
        lightColor = parcel.readInt()
        darkColor = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(lightColor)
        dest.writeInt(darkColor)
    }

    /**
     * Android looks up CREATOR by this name to rebuild the asset from a Parcel.
     */
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ColorFilterAsset> {
            override fun createFromParcel(source: Parcel) = ColorFilterAsset(source)
            override fun newArray(size: Int) = arrayOfNulls<ColorFilterAsset>(size)
        }
    }
}
