/*
 * Lays out every line as a plain TextLineImpl and cycles through the configured fonts by line
 * index. For the two named fonts, the line is built from words.alternative() instead of the words
 * as given. Each layout sets a wider line spacing before the parent runs. countWords and
 * estimateLineCount are scaled down from the parent's values. Banderoles are still passed to the
 * parent, so subclasses can build masked lines through createShape.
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
import textmodel.Banderole
import textmodel.TextResult
import ly.img.android.pesdk.utils.MathUtils

/**
 * This text design alternates its fonts from line to line and lays out every line as plain text,
 * without masked lines.
 */
@SuppressLint("ParcelCreator")
open class CelebrateTextDesign : BlocksTextDesign {
    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<Banderole>
    ) : super(
        identifier, fonts, banderoles
    ) {
        bounds.set(0f, 0f, 0f, 0f)
    }

    private var isMaskApplied = false

    private fun createFontLayout(
        words: TextWords,
        maxWidth: Float,
        attributes: TextAttributes
    ): TextLine {
        val fontId = attributes.font.id

        return TextLineImpl(
            when (fontId) {
                "imgly_font_handycheera_regular",
                "imgly_font_allison_regular" -> words.alternative()
                else -> words
            }
            ,
            maxWidth,
            attributes
        )
    }

    fun setMasked(isMasked: Boolean) {
        isMaskApplied = isMasked
    }

    override fun createLineConfig(
        index: Int, words: TextWords,
    ): FontConfig {
        return fontConfigs[index % fontConfigs.size]
    }

    override fun layout(text: String, n: Float): TextResult {
        isMaskApplied = false
        // Set on every layout, replacing the value from the parent constructor, before
        // super.layout builds the lines.
        lineSpacing = 0.033333335f
        return super.layout(text, n)
    }

    override fun countWords(words: TextWords): Int {
        // One fifth of the word count, at least 1: 12 words give 2, and 3 words give 1.
        return MathUtils.max(words.wordCount() / 5, 1)
    }

    override fun estimateLineCount(words: TextWords): Int {
        // Seventy percent of the parent's estimate, truncated and at least 1: an estimate of 5
        // gives 3, and 1 gives 1.
        return MathUtils.max(super.estimateLineCount(words).times(0.7f).toInt(), 1)
    }

    override fun createLine(
        words: TextWords,
        i: Int,
        maxWidth: Float,
        attributes: TextAttributes,
    ): TextLine = createFontLayout(words, maxWidth, attributes)

    constructor() : this(ID,
        FONTS, BANDEROLES
    )

    constructor(parcel: Parcel) : super(parcel) {
        bounds.set(0f, 0f, 0f, 0f)
    }

    companion object {
        const val ID = "imgly_text_design_celebrate"
        private val FONTS: List<String> = listOf(
            "imgly_font_handycheera_regular",
            "imgly_font_rasa_regular"
        )

        /**
         * Exposes the private list to subclasses such as CelebrateSimpleTextDesign, which passes
         * it to this class's constructor.
         */
        @JvmStatic
        protected val defaultBanderoles
            get() = BANDEROLES

        private val BANDEROLES = listOf(
            Banderole.BANDEROLE_3,
            Banderole.BANDEROLE_4
        )

        @JvmField
        val CREATOR: Parcelable.Creator<CelebrateTextDesign> =
            object : Parcelable.Creator<CelebrateTextDesign> {
                override fun createFromParcel(parcel: Parcel): CelebrateTextDesign {
                    return CelebrateTextDesign(parcel)
                }

                override fun newArray(size: Int): Array<CelebrateTextDesign?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
