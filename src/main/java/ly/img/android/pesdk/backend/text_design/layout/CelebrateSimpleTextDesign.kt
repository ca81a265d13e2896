/*
 * Builds a celebrate-style layout that starts with a picture and can turn one short line into a
 * banderole-masked line. layoutLines picks an image, creates and lays out an ImageLine, lets the
 * parent build the text lines, and then puts the image line first. For each line, createLine may
 * switch short lines to a fixed font and draws from maskChanceRandom. It then either hands a mask
 * request to the inherited createShape or falls back to the parent's plain line. The image list is
 * not written to the parcel and is rebuilt in both constructors.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import imageline.ImageLine
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLine
import textrandom.RandomChance
import textrandom.RandomPicker
import layoutstate.wrap
import textutils.ConfigRegistry

/**
 * Variant of [CelebrateTextDesign] that puts an image line on top of the text and may mask
 * one short line with a banderole.
 */
@SuppressLint("ParcelCreator")
open class CelebrateSimpleTextDesign : CelebrateTextDesign {
    constructor(
        identifier: String,
        fonts: List<String>,
    ) : super(
        identifier,
        fonts,
        defaultBanderoles
    ) {
        bounds.set(0f, 0f, 0f, 0f)
        imageSources = listOf(ImageLine.IMAGE_1, ImageLine.IMAGE_2, ImageLine.IMAGE_3,)

    }

    var imageSources: List<ImageSource>
        private set
    private val imageSourceRandom = RandomPicker({ imageSources }).wrap(protectedListeners)
    private val maskChanceRandom = RandomChance(2, 1).wrap(protectedListeners)

    override fun layoutLines(lines: ArrayList<TextWords>, width: Float): MutableList<TextLine> {
        setMasked(true)
        // The second size argument is half the width, e.g. 200 for a width of 400.
        val imageLine = ImageLine(width,width * 0.5f , imageSourceRandom.next(), true).apply { layout() }

        val results = super.layoutLines(lines, width)

        // Inserted at index 0 so the picture comes before every text line.
        results.add(0, imageLine)
        return results
    }

    override fun createLine(
        words: TextWords,
        index: Int,
        maxWidth: Float,
        attributes: TextAttributes,
    ): TextLine {
        val wordCount = words.wordCount()
        // Changes the attributes object the caller passed in, so the new font stays on it after
        // this call; e.g. a 3-word line switches to the rasa font.
        if (wordCount < 4) {
            attributes.font = ConfigRegistry.get(
                assetConfig,
                FontConfig::class,
                "imgly_font_rasa_regular"
            )
        }
        // Drawn for every line, whether or not the result is used below.
        val withMask = maskChanceRandom.next()

        // A mask needs fewer than 13 words, no masked line yet in this layout and a true draw;
        // e.g. 5 words with a true draw give a masked line unless one already exists.
        return if (wordCount < 13 && !isMasked && withMask)
            createShape(words, MaskType.masked, maxWidth, attributes)
        else
            super.createLine(words, index, maxWidth, attributes)
    }

    constructor() : this(
        ID,
        FONTS2)

    constructor(parcel: Parcel) : super(parcel) {
        bounds.set(0f, 0f, 0f, 0f)
        imageSources = listOf(ImageLine.IMAGE_1, ImageLine.IMAGE_2, ImageLine.IMAGE_3,)
    }

    companion object {
        const val ID = "imgly_text_design_celebrate_simple"
        private val FONTS2: List<String> = listOf(
            "imgly_font_allison_regular",
            "imgly_font_rasa_regular"
        )

        @JvmField
        val CREATOR: Parcelable.Creator<CelebrateSimpleTextDesign> =
            object : Parcelable.Creator<CelebrateSimpleTextDesign> {
                override fun createFromParcel(parcel: Parcel): CelebrateSimpleTextDesign {
                    return CelebrateSimpleTextDesign(parcel)
                }

                override fun newArray(size: Int): Array<CelebrateSimpleTextDesign?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
