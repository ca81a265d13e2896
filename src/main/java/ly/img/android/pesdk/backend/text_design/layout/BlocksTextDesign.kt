/*
 * Builds block-style text layouts: the text is uppercased, then each line is randomly made a
 * sheared, plain or banderole-masked line. Every layout call clears isMasked before the parent
 * splits the text. For each line, createLine draws from maskRandom when the line has fewer than
 * three words and from fontRandom otherwise. Mask requests go through createShape, which allows at
 * most one masked line per layout and gives that line the banderole's own font, centred.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import font.FontLayoutStrategy
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.text_design.type.TextWords
import maskedline.MaskedTextLine
import shearedline.ShearedTextLine
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl
import textmodel.Banderole
import textmodel.TextResult
import textrandom.RandomPicker
import textrandom.RandomRange
import layoutstate.wrap
import textutils.ConfigRegistry
import java.util.Locale

/**
 * Block text design. It writes the text in uppercase and mixes sheared lines, plain lines
 * and lines masked by a banderole image.
 */
@SuppressLint("ParcelCreator")
open class BlocksTextDesign : TextLayout {
    constructor(identifier: String, fonts: List<String>, banderoles: List<Banderole> = DEFAULT_BANDEROLES) : super(
        identifier,
        fonts
    ) {
        bounds.set(0f, 0f, 0f, 0f)
        lineSpacing = 0.008333334f
        this.banderoles = banderoles
    }

    protected enum class MaskType {
        noMask, masked
    }

    /**
     * Becomes true once a masked line has been built in the current layout; only layout sets it
     * back to false.
     */
    protected var isMasked = false
        private set
    private var layoutAttributes: FontLayoutStrategy? = null
    private val maskRandom = RandomRange { IntRange(0, 2) }.wrap(protectedListeners)
    private val fontRandom = RandomRange { IntRange(0, 3) }.wrap(protectedListeners)
    /**
     * The list is read through a lambda because banderoles is lateinit and is assigned only in the
     * constructor bodies, which run after this initializer.
     */
    private val banderoleRandom = RandomPicker({ banderoles }).wrap(protectedListeners)
    protected lateinit var banderoles: List<Banderole>

    override fun layout(text: String, n: Float): TextResult {
        isMasked = false
        return super.layout(text, n)
    }

    override val layoutConfig: FontLayoutStrategy? get() = layoutAttributes

    override fun normalizeText(inputText: String): String {
        // Uses the device's default locale, so the result follows that locale, for instance for
        // the letter i in Turkish.
        return super.normalizeText(inputText).uppercase(Locale.getDefault())
    }

    override fun createLine(
        words: TextWords,
        i: Int,
        maxWidth: Float,
        attributes: TextAttributes,
    ): TextLine {
        // Short lines, e.g. two words, draw from 0..2, and only 0 asks for a mask; createShape can
        // still refuse it.
        if (words.size < 3) {
            val maskMode = when (maskRandom.next()) {
                0 -> MaskType.masked
                1, 2 -> MaskType.noMask
                else -> throw RuntimeException("Random out of range")
            }
            return createShape(words, maskMode, maxWidth, attributes)
        }
        // Longer lines draw from 0..3, which gives a left-sheared line, a right-sheared line, a
        // mask request or a plain line.
        return when (fontRandom.next()) {
            0 -> ShearedTextLine(words, maxWidth, attributes, ShearedTextLine.Side.left)
            1 -> ShearedTextLine(words, maxWidth, attributes, ShearedTextLine.Side.right)
            2 -> createShape(words, MaskType.masked, maxWidth, attributes)
            3 -> TextLineImpl(words, maxWidth, attributes)
            else -> throw RuntimeException("Random out of range")
        }
    }

    protected open fun createShape(words: TextWords, mode: MaskType, maxWidth: Float, attributes: TextAttributes): TextLine {
        // Only one masked line per layout.
        val maskType = if (isMasked) MaskType.noMask else mode
        return when(maskType) {
            MaskType.noMask -> TextLineImpl(words, maxWidth, attributes)
            MaskType.masked -> {
                // Set before the line is built, so any later mask request in this layout falls
                // back to a plain line.
                isMasked = true
                val banderole = banderoleRandom.next()
                // The caller's attributes are dropped here: the masked line uses the font named by
                // the banderole and centred alignment.
                val fontAttributes = TextAttributes(ConfigRegistry.get(assetConfig, FontConfig::class,
                    banderole.fontId()
                ), align = Paint.Align.CENTER)
                MaskedTextLine(
                    words,
                    maxWidth,
                    fontAttributes,
                    banderole.imageSource(),
                    banderole.cropRect(maxWidth),
                    null,
                    -1
                )
            }
        }
    }

    constructor() : this(ID, DEFAULT_FONTS, DEFAULT_BANDEROLES)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the parent's data, in the same order in which the Parcel constructor reads
        // it back.
        dest.writeTypedList(banderoles)
    }

    companion object {
        const val ID = "imgly_text_design_blocks"
        private val DEFAULT_FONTS = listOf("imgly_font_outfit_bold")
        private val DEFAULT_BANDEROLES: List<Banderole> = listOf(
            Banderole.BANDEROLE_1,
            Banderole.BANDEROLE_2
        )

        @JvmField
        val CREATOR: Parcelable.Creator<BlocksTextDesign> = object : Parcelable.Creator<BlocksTextDesign> {
            override fun createFromParcel(parcel: Parcel): BlocksTextDesign {
                return BlocksTextDesign(parcel)
            }

            override fun newArray(size: Int): Array<BlocksTextDesign?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Repeats the other constructor's settings, because this path does not run through that
     * constructor.
     */
    constructor(parcel: Parcel) : super(parcel) {
        bounds.set(0f, 0f, 0f, 0f)
        lineSpacing = 0.008333334f
        // The !! throws a NullPointerException if the parcel recorded a null list at this
        // position.
        banderoles = parcel.createTypedArrayList(Banderole.CREATOR)!!
    }
}
