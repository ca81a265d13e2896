package textmodel

import android.os.Parcel
import android.os.Parcelable
import geometry.CropRect
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource

/**
 * A ribbon image that a masked text line is drawn on, with the font of that text and the area the
 * text takes on the ribbon, in fractions of the ribbon's width.
 */
class Banderole(
    private val fontId: String,
    private val drawable: Int,
    private val textLeft: Float,
    private val textTop: Float,
    private val textRight: Float,
    private val textBottom: Float,
) : Parcelable {

    fun fontId(): String = fontId

    fun imageSource(): ImageSource = ImageSource.create(drawable)

    /**
     * The text area on a ribbon drawn [width] wide.
     */
    fun cropRect(width: Float): CropRect =
        CropRect.obtain(textLeft * width, textTop * width, textRight * width, textBottom * width)

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readInt(),
        parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fontId)
        dest.writeInt(drawable)
        dest.writeFloat(textLeft)
        dest.writeFloat(textTop)
        dest.writeFloat(textRight)
        dest.writeFloat(textBottom)
    }

    override fun describeContents(): Int = 0

    companion object {
        // The ribbon images are 4:1, so the text areas lie between 0 and 0.25 in height.
        @JvmField
        val BANDEROLE_1 = Banderole("imgly_font_outfit_bold", R.drawable.imgly_text_design_banderole_1, 0.12f, 0.04f, 0.88f, 0.21f)

        @JvmField
        val BANDEROLE_2 = Banderole("imgly_font_ostrich_sans_black", R.drawable.imgly_text_design_banderole_2, 0.06f, 0.03f, 0.94f, 0.22f)

        @JvmField
        val BANDEROLE_3 = Banderole("imgly_font_rasa_regular", R.drawable.imgly_text_design_banderole_3, 0.15f, 0.05f, 0.85f, 0.2f)

        @JvmField
        val BANDEROLE_4 = Banderole("imgly_font_handycheera_regular", R.drawable.imgly_text_design_banderole_4, 0.1f, 0.04f, 0.9f, 0.21f)

        @JvmField
        val CREATOR: Parcelable.Creator<Banderole> = object : Parcelable.Creator<Banderole> {
            override fun createFromParcel(source: Parcel): Banderole = Banderole(source)
            override fun newArray(size: Int): Array<Banderole?> = arrayOfNulls(size)
        }
    }
}
