/*
 * Sets a text in one serif font as plain full-width lines, with line spacing 0.03 and bounds of
 * 0.1 on every side. Its line-count estimate assumes four words a line.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl

/**
 * Text design in a serif font that keeps the case of the text and sets about four words a line,
 * with wide margins and line spacing.
 */
@SuppressLint("ParcelCreator")
open class ClassicTextDesign : TextLayout {
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        setSpacing()
    }

    constructor() : this(ID, FONTS)

    /**
     * setSpacing runs after super(parcel), so a restored instance gets these values whatever the
     * parcel held.
     */
    constructor(parcel: Parcel) : super(parcel) {
        setSpacing()
    }

    private fun setSpacing() {
        lineSpacing = 0.03f
        bounds.set(0.1f, 0.1f, 0.1f, 0.1f)
    }

    /**
     * This is the ceiling of words / 4 in integer maths: 5 words give (5 + 3) / 4 = 2 lines, 8
     * give 2, 9 give 3, and none give 0.
     */
    override fun estimateLineCount(words: TextWords): Int = (words.size + 3) / 4

    override fun createLine(words: TextWords, lineIndex: Int, width: Float, attributes: TextAttributes): TextLine {
        return TextLineImpl(words, width, attributes)
    }

    companion object {
        const val ID = "imgly_text_design_classic"
        private val FONTS: List<String> = listOf("imgly_font_rasa_regular")

        @JvmField
        val CREATOR: Parcelable.Creator<ClassicTextDesign> = object : Parcelable.Creator<ClassicTextDesign> {
            override fun createFromParcel(source: Parcel): ClassicTextDesign = ClassicTextDesign(source)
            override fun newArray(size: Int): Array<ClassicTextDesign?> = arrayOfNulls(size)
        }
    }
}
