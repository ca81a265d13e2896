package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl
import java.util.Locale

/**
 * Text design in upper case whose lines take four fifths of the width and sit left and right in
 * turn, without gaps, so that each line overlaps the next one only in part.
 */
@SuppressLint("ParcelCreator")
open class SemiConnectedTextDesign : TextLayout {
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor() : this(ID, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLine(words: TextWords, lineIndex: Int, width: Float, attributes: TextAttributes): TextLine {
        val align = if (lineIndex % 2 == 0) Paint.Align.LEFT else Paint.Align.RIGHT
        return TextLineImpl(words, width * LINE_WIDTH, TextAttributes(attributes.font, align))
    }

    companion object {
        const val ID = "imgly_text_design_semi_connected"
        private const val LINE_WIDTH = 0.8f
        private val FONTS: List<String> = listOf("imgly_font_ostrich_sans_bold")

        @JvmField
        val CREATOR: Parcelable.Creator<SemiConnectedTextDesign> = object : Parcelable.Creator<SemiConnectedTextDesign> {
            override fun createFromParcel(source: Parcel): SemiConnectedTextDesign = SemiConnectedTextDesign(source)
            override fun newArray(size: Int): Array<SemiConnectedTextDesign?> = arrayOfNulls(size)
        }
    }
}
