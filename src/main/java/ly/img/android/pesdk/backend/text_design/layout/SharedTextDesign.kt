/*
 * Sets a text in two alternating kinds of line. Even line indices use the first font at full width
 * with the upper-cased words; odd ones use the second font at 60 percent width, with each word in
 * lower case and a capital first letter. Font and shape are both chosen by line parity, so this
 * pairing holds only while the font list has two entries.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl
import java.util.Locale

/**
 * Text design whose two fonts share the lines: full-width upper-case lines in the first font, and
 * between them narrower lines in the script font, written in lower case with capitals.
 */
@SuppressLint("ParcelCreator")
open class SharedTextDesign : TextLayout {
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

    override fun normalizeText(inputText: String): String {
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLineConfig(line: Int, words: TextWords): FontConfig = fontConfigs[line % fontConfigs.size]

    override fun createLine(words: TextWords, lineIndex: Int, width: Float, attributes: TextAttributes): TextLine {
        return if (lineIndex % 2 == 0) {
            TextLineImpl(words, width, attributes)
        } else {
            // alternative() undoes the upper-casing of normalizeText, so HELLO becomes Hello; with
            // a width of 500 this line gets 300.
            TextLineImpl(words.alternative(), width * SCRIPT_WIDTH, attributes)
        }
    }

    companion object {
        const val ID = "imgly_text_design_shared"
        private const val SCRIPT_WIDTH = 0.6f
        private val FONTS: List<String> = listOf(
            "imgly_font_outfit_bold",
            "imgly_font_petit_formal_script"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<SharedTextDesign> = object : Parcelable.Creator<SharedTextDesign> {
            override fun createFromParcel(source: Parcel): SharedTextDesign = SharedTextDesign(source)
            override fun newArray(size: Int): Array<SharedTextDesign?> = arrayOfNulls(size)
        }
    }
}
