/*
 * Lays text out as plain upper-case lines in one bold font with tight line spacing. The base
 * class's normalized text is upper-cased, and each line becomes a TextLineImpl of its words at the
 * given width, with no masks or shapes.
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
 * Text design of plain upper-case lines in one bold font, close together and without margins.
 */
@SuppressLint("ParcelCreator")
open class BoldSimpleTextDesign : TextLayout {
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        // Set after the base constructor runs; the parcel constructor sets it too, so a restored
        // design has the same spacing.
        lineSpacing = 0.01f
    }

    constructor() : this(ID, FONTS)

    constructor(parcel: Parcel) : super(parcel) {
        lineSpacing = 0.01f
    }

    override fun normalizeText(inputText: String): String {
        // Upper-casing follows the device locale, so for example a Turkish locale turns i into İ.
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLine(words: TextWords, lineIndex: Int, width: Float, attributes: TextAttributes): TextLine {
        return TextLineImpl(words, width, attributes)
    }

    companion object {
        const val ID = "imgly_text_design_bold_simple"
        private val FONTS: List<String> = listOf("imgly_font_open_sans_bold")

        @JvmField
        val CREATOR: Parcelable.Creator<BoldSimpleTextDesign> = object : Parcelable.Creator<BoldSimpleTextDesign> {
            // Restores through the parcel constructor, which reads the base fields and then sets
            // the spacing again.
            override fun createFromParcel(source: Parcel): BoldSimpleTextDesign = BoldSimpleTextDesign(source)
            override fun newArray(size: Int): Array<BoldSimpleTextDesign?> = arrayOfNulls(size)
        }
    }
}
