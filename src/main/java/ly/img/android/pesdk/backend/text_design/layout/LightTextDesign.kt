/*
 * Builds block text that is never masked and adds two shearing rows around the lines. Lines still
 * come from the parent's createLine, so they can be sheared or plain. Every mask request reaches
 * createShape here and becomes a plain line. layoutLines lets the parent build the text lines
 * first, then lays out both rows and adds them at the two ends.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import ly.img.android.pesdk.backend.text_design.model.row.shearing.ShearingRow
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl

/**
 * Light variant of [BlocksTextDesign] without masked lines. The text is framed by a
 * shearing row above and below it.
 */
@SuppressLint("ParcelCreator")
open class LightTextDesign : BlocksTextDesign {
    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    override fun createShape(
        words: TextWords,
        mode: MaskType,
        maxWidth: Float,
        attributes: TextAttributes
    ): TextLine {
        return TextLineImpl(words, maxWidth, attributes)
    }


    override fun layoutLines(lines: ArrayList<TextWords>, width: Float): MutableList<TextLine> {
        val results = super.layoutLines(lines, width)
        // The second size argument scales with width: a width of 500 gives 16 for the top row and
        // 40 for the bottom row.
        val topRow =
            ShearingRow(width, width * (0.032f), lineType = ShearingRow.ShearingLineType.longLine).apply {
                layout()
            }
        val bottomRow =
            ShearingRow(width, width * (0.08f), lineType = ShearingRow.ShearingLineType.longAndShortLine).apply {
                layout()
            }
        // The top row goes to index 0 and the bottom row to the end, so the text lines stay
        // between them.
        results.add(0, topRow)
        results.add(bottomRow)
        return results
    }

    constructor() : this(ID, FONTS)

    constructor(parcel: Parcel) : super(parcel)

    companion object {
        const val ID = "imgly_text_design_blocks_light"
        private val FONTS: List<String> = listOf("imgly_font_sue_ellen_francisco")

        @JvmField
        val CREATOR: Parcelable.Creator<LightTextDesign> =
            object : Parcelable.Creator<LightTextDesign> {
                override fun createFromParcel(parcel: Parcel): LightTextDesign {
                    return LightTextDesign(parcel)
                }

                override fun newArray(size: Int): Array<LightTextDesign?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
