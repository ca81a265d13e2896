/*
 * Lays out block text like its parent, but every line uses the same font and no banderole mask is
 * drawn. Each call to layout first takes the font from fontCache. The parent's line building then
 * calls createLineConfig for every line and gets that same font back. Mask requests reach
 * createShape, which here always builds a plain line, while the parent's sheared lines can still
 * occur.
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
import textmodel.TextResult

/**
 * Condensed variant of [BlocksTextDesign]. All lines of one layout share the same font,
 * which falls back to the system font, and no line is masked.
 */
@SuppressLint("ParcelCreator")
open class BlocksCondensedTextDesign : BlocksTextDesign {
    constructor(identifier: String, fonts: List<String>) : super(
        identifier, fonts
    ) {
        font = FontConfig.SYSTEM_FONT
    }

    /**
     * Holds the font for the layout in progress; it stays the system font until the first layout
     * call replaces it.
     */
    private var font: FontConfig
    override fun createShape(
        words: TextWords,
        mode: MaskType,
        maxWidth: Float,
        attributes: TextAttributes
    ): TextLine {
        return TextLineImpl(words, maxWidth, attributes)
    }

    override fun createLineConfig(
        index: Int, words: TextWords,
    ): FontConfig {
        return font
    }

    override fun layout(text: String, n: Float): TextResult {
        // Must run before super.layout, because the lines built inside it read the font through
        // createLineConfig.
        font = fontCache.get()
        return super.layout(text, n)
    }

    constructor() : this(ID, FONTS)

    /**
     * This class writes no font to the parcel, so a restored instance starts from the system font
     * until its next layout.
     */
    constructor(parcel: Parcel) : super(parcel) {
        font = FontConfig.SYSTEM_FONT
    }

    companion object {
        const val ID = "imgly_text_design_blocks_condensed"
        private val FONTS: List<String> = listOf(
            "imgly_font_ostrich_sans_heavy",
            "imgly_font_ostrich_sans_bold",
            "imgly_font_ostrich_sans_black"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<BlocksCondensedTextDesign> =
            object : Parcelable.Creator<BlocksCondensedTextDesign> {
                override fun createFromParcel(parcel: Parcel): BlocksCondensedTextDesign {
                    return BlocksCondensedTextDesign(parcel)
                }

                override fun newArray(size: Int): Array<BlocksCondensedTextDesign?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
