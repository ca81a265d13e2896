package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLine

/**
 * Variant of [BlocksTextDesign] in one heavy font, lines without gaps and never sheared: a short
 * line of one or two words goes on a banderole (one a text), all others are plain.
 */
@SuppressLint("ParcelCreator")
open class BoldBlockTextDesign : BlocksTextDesign {
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        lineSpacing = 0f
    }

    constructor() : this(ID, FONTS)

    constructor(parcel: Parcel) : super(parcel) {
        lineSpacing = 0f
    }

    override fun createLine(words: TextWords, i: Int, maxWidth: Float, attributes: TextAttributes): TextLine {
        return createShape(words, if (words.size < 3) MaskType.masked else MaskType.noMask, maxWidth, attributes)
    }

    companion object {
        const val ID = "imgly_text_design_bold_block"
        private val FONTS: List<String> = listOf("imgly_font_ultra")

        @JvmField
        val CREATOR: Parcelable.Creator<BoldBlockTextDesign> = object : Parcelable.Creator<BoldBlockTextDesign> {
            override fun createFromParcel(source: Parcel): BoldBlockTextDesign = BoldBlockTextDesign(source)
            override fun newArray(size: Int): Array<BoldBlockTextDesign?> = arrayOfNulls(size)
        }
    }
}
