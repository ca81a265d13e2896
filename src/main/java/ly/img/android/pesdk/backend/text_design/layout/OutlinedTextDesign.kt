/*
 * Sets a text in upper case, one plain full-width line at a time with the attributes it is given,
 * and reports FontFamily.ALTERNATING as its font layout strategy. Both constructors fix line
 * spacing 0.02 and bounds of 0.05 on every side; the parcel constructor does so after
 * super(parcel), so restored values are replaced.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import font.FontFamily
import font.FontLayoutStrategy
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl
import java.util.Locale

/**
 * Text design in upper case whose lines are drawn outlined and filled in turn.
 */
@SuppressLint("ParcelCreator")
open class OutlinedTextDesign : TextLayout {
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        setSpacing()
    }

    constructor() : this(ID, FONTS)

    constructor(parcel: Parcel) : super(parcel) {
        setSpacing()
    }

    private fun setSpacing() {
        lineSpacing = 0.02f
        bounds.set(0.05f, 0.05f, 0.05f, 0.05f)
    }

    override val layoutConfig: FontLayoutStrategy?
        get() = FontFamily.ALTERNATING

    override fun normalizeText(inputText: String): String {
        // Upper-casing uses the device locale, so Turkish text turns i into İ.
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLine(words: TextWords, lineIndex: Int, width: Float, attributes: TextAttributes): TextLine {
        return TextLineImpl(words, width, attributes)
    }

    companion object {
        const val ID = "imgly_text_design_outlined"
        private val FONTS: List<String> = listOf("imgly_font_outfit_bold")

        @JvmField
        val CREATOR: Parcelable.Creator<OutlinedTextDesign> = object : Parcelable.Creator<OutlinedTextDesign> {
            override fun createFromParcel(source: Parcel): OutlinedTextDesign = OutlinedTextDesign(source)
            override fun newArray(size: Int): Array<OutlinedTextDesign?> = arrayOfNulls(size)
        }
    }
}
