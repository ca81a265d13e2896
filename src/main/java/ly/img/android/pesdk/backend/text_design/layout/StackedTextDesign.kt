/*
 * Sets a text in upper case in one font, as full-width plain lines with tight 0.01 line spacing
 * and bounds of 0.05 on every side. Both constructors apply the spacing, the parcel one after
 * super(parcel).
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl
import java.util.Locale

/**
 * Text design that stacks the words in upper case, one word a line; words under three letters join
 * a neighbour.
 */
@SuppressLint("ParcelCreator")
open class StackedTextDesign : TextLayout {
    /**
     * The no-argument constructor passes ID and FONTS here, so it gets the spacing as well.
     */
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        setSpacing()
    }

    constructor() : this(ID, FONTS)

    constructor(parcel: Parcel) : super(parcel) {
        setSpacing()
    }

    private fun setSpacing() {
        lineSpacing = 0.01f
        bounds.set(0.05f, 0.05f, 0.05f, 0.05f)
    }

    override fun normalizeText(inputText: String): String {
        // Upper-casing uses the device locale, so Turkish text turns i into İ.
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    /**
     * Estimates one line per word: seven words give seven lines, and none give zero.
     */
    override fun estimateLineCount(words: TextWords): Int = words.size

    override fun createLine(words: TextWords, lineIndex: Int, width: Float, attributes: TextAttributes): TextLine {
        return TextLineImpl(words, width, attributes)
    }

    companion object {
        const val ID = "imgly_text_design_stacked"
        private val FONTS: List<String> = listOf("imgly_font_ostrich_sans_heavy")

        @JvmField
        val CREATOR: Parcelable.Creator<StackedTextDesign> = object : Parcelable.Creator<StackedTextDesign> {
            override fun createFromParcel(source: Parcel): StackedTextDesign = StackedTextDesign(source)
            override fun newArray(size: Int): Array<StackedTextDesign?> = arrayOfNulls(size)
        }
    }
}
