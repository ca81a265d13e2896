/*
 * Lays out text as lines cut out of banderoles: each line index picks a banderole in rotation, and
 * a centred MaskedTextLine masks the words with that banderole's image, cropped to the line width.
 * The no-argument constructor fixes the two fonts and the default banderoles, and CREATOR rebuilds
 * an instance from a parcel through the parcel constructor.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.TextWords
import maskedline.MaskedTextLine
import textattributes.TextAttributes
import textline.TextLine

/**
 * Dark variant of [CelebrateTextDesign]: every line is cut out of a banderole, the banderoles
 * taking turns like the fonts.
 */
@SuppressLint("ParcelCreator")
open class CelebrateDarkTextDesign : CelebrateTextDesign {
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts, defaultBanderoles)

    constructor() : this(ID, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    override fun createLine(words: TextWords, i: Int, maxWidth: Float, attributes: TextAttributes): TextLine {
        val banderole = banderoles[i % banderoles.size]
        return MaskedTextLine(
            words,
            maxWidth,
            TextAttributes(attributes.font, align = Paint.Align.CENTER),
            banderole.imageSource(),
            banderole.cropRect(maxWidth),
            null,
            -1
        )
    }

    companion object {
        const val ID = "imgly_text_design_celebrate_dark"
        private val FONTS: List<String> = listOf(
            "imgly_font_rasa_regular",
            "imgly_font_outfit_bold"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<CelebrateDarkTextDesign> = object : Parcelable.Creator<CelebrateDarkTextDesign> {
            override fun createFromParcel(source: Parcel): CelebrateDarkTextDesign = CelebrateDarkTextDesign(source)
            override fun newArray(size: Int): Array<CelebrateDarkTextDesign?> = arrayOfNulls(size)
        }
    }
}
