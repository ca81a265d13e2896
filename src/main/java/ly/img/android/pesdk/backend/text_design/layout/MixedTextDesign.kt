/*
 * Sets a text in upper case and picks, for every line, a random font from the design's font
 * configs and a random one of three shapes: plain, sheared left or sheared right. Both random
 * sources are built once per instance from lambdas and wrapped with protectedListeners. Each
 * constructor fixes line spacing 0.015 and bounds of 0.05 on every side.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import layoutstate.wrap
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.text_design.type.TextWords
import shearedline.ShearedTextLine
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl
import textrandom.RandomPicker
import textrandom.RandomRange
import java.util.Locale

/**
 * Text design in upper case that mixes its fonts at random line by line, and plain lines with
 * lines sheared to either side.
 */
@SuppressLint("ParcelCreator")
open class MixedTextDesign : TextLayout {
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts) {
        setSpacing()
    }

    constructor() : this(ID, FONTS)

    constructor(parcel: Parcel) : super(parcel) {
        setSpacing()
    }

    private val fontRandom = RandomPicker { fontConfigs.asList() }.wrap(protectedListeners)
    /**
     * The range 0..2 is inclusive in Kotlin, matching the three branches of createLine.
     */
    private val shapeRandom = RandomRange { 0..2 }.wrap(protectedListeners)

    private fun setSpacing() {
        lineSpacing = 0.015f
        bounds.set(0.05f, 0.05f, 0.05f, 0.05f)
    }

    override fun normalizeText(inputText: String): String {
        // Upper-casing uses the device locale, so results differ by language; in Turkish, i
        // becomes İ.
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    /**
     * Ignores both line and words: each call just asks fontRandom for its next font.
     */
    override fun createLineConfig(line: Int, words: TextWords): FontConfig = fontRandom.next()

    override fun createLine(words: TextWords, lineIndex: Int, width: Float, attributes: TextAttributes): TextLine {
        // Any value other than 0 or 1 falls to the right-sheared branch.
        return when (shapeRandom.next()) {
            0 -> TextLineImpl(words, width, attributes)
            1 -> ShearedTextLine(words, width, attributes, ShearedTextLine.Side.left)
            else -> ShearedTextLine(words, width, attributes, ShearedTextLine.Side.right)
        }
    }

    companion object {
        const val ID = "imgly_text_design_mixed"
        private val FONTS: List<String> = listOf(
            "imgly_font_outfit_bold",
            "imgly_font_ostrich_sans_black",
            "imgly_font_rasa_regular",
            "imgly_font_bungee_inline"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<MixedTextDesign> = object : Parcelable.Creator<MixedTextDesign> {
            override fun createFromParcel(source: Parcel): MixedTextDesign = MixedTextDesign(source)
            override fun newArray(size: Int): Array<MixedTextDesign?> = arrayOfNulls(size)
        }
    }
}
