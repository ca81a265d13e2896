package ly.img.android.pesdk.backend.model.config

import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

/**
 * What a text layer shows: the text, its alignment, font and colours. The text tool edits it in
 * place and then calls TextLayerSettings.notifyConfigChanged; undo keeps clones of it. A null
 * font means the system font.
 */
class TextStickerConfig(
    var text: String,
    var align: Paint.Align,
    font: FontConfig?,
    @ColorInt var color: Int,
    @ColorInt var backgroundColor: Int
) : Parcelable, Cloneable {

    var font: FontConfig = font ?: FontConfig.SYSTEM_FONT

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        Paint.Align.entries[parcel.readInt()],
        parcel.readParcelable(FontConfig::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeInt(align.ordinal)
        dest.writeParcelable(font, flags)
        dest.writeInt(color)
        dest.writeInt(backgroundColor)
    }

    override fun describeContents() = 0

    public override fun clone() = super.clone() as TextStickerConfig

    companion object {
        /**
         * The config of a text layer made without one: empty white text.
         */
        @JvmField
        val NO_CONFIG = TextStickerConfig("", Paint.Align.LEFT, null, Color.WHITE, Color.TRANSPARENT)

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextStickerConfig> {
            override fun createFromParcel(source: Parcel) = TextStickerConfig(source)
            override fun newArray(size: Int) = arrayOfNulls<TextStickerConfig>(size)
        }
    }
}
