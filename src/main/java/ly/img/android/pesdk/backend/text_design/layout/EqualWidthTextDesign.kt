package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import layoutstate.LayoutCache
import layoutstate.wrap
import font.FontFamily
import font.FontLayoutStrategy
import ly.img.android.pesdk.backend.model.config.FontConfig
import ly.img.android.pesdk.backend.text_design.type.TextWords
import textmodel.TextResult
import textattributes.TextAttributes
import textline.TextLine
import textline.TextLineImpl
import textutils.ConfigRegistry
import java.util.Locale

/**
 * Text design that lays out lines of equal width.
 */
open class EqualWidthTextDesign : TextLayout {

    /**
     * Tracks whether a line in the current layout has already taken the petit formal script font.
     * It is cleared at the start of every layout() call.
     */
    private var petitFormalUsed: Boolean = false

    /*
        cache the layout strategy
     */
    private val layoutCache = LayoutCache({
        return@LayoutCache FontFamily.listAll()
    }).wrap(protectedListeners)

    override val layoutConfig: FontLayoutStrategy?
        get() {
            return layoutCache.get()
        }

    constructor()
            : this(ID, DEFAULT_FONTS)

    constructor(identifier: String, fonts: List<String>)
            : super(identifier, fonts) {
        // Set default line spacing as well as margins
        lineSpacing = 0.025f
        bounds.setLeft(0.1f)
        bounds.setTop(0.1f)
        bounds.setRight(0.1f)
        bounds.setBottom(0.1f)
    }

    /**
     * The petit formal script font is used only once per layout; later lines that
     * would use it fall back to bungee inline.
     */
    override fun createLineConfig(index: Int, words: TextWords): FontConfig {
        val config = super.createLineConfig(index, words)
        if (config.id == "imgly_font_petit_formal_script") {
            if (petitFormalUsed) {
                // Every petit formal line after the first gets the bungee inline config from the
                // registry instead.
                return ConfigRegistry.get(assetConfig, FontConfig::class, "imgly_font_bungee_inline")
            } else {
                petitFormalUsed = true
            }
        }
        return config
    }

    /**
     * Resets the petit formal script state before laying out the text.
     */
    override fun layout(text: String, maxFontHeight: Float): TextResult {
        // This must be cleared before delegating to super.layout. Otherwise a flag left set by an
        // earlier text would push this text's first petit formal line to bungee inline.
        petitFormalUsed = false
        return super.layout(text, maxFontHeight)
    }

    /**
     * Normalize the given text by making all characters uppercase
     */
    override fun normalizeText(inputText: String): String {
        // Uppercasing follows the device's default locale, so the result can differ between
        // locales, for example Turkish dotted and dotless I.
        return super.normalizeText(inputText)
            .uppercase(Locale.getDefault())
    }

    /**
     * Creates a single line of words with the given [attributes].
     */
    override fun createLine(
        words: TextWords,
        index: Int,
        width: Float,
        attributes: TextAttributes,
    ): TextLine {
        // Map the words to lowercase for the petit formal script font
        val updatedWords =
            when (attributes.font.id) {
                "imgly_font_petit_formal_script" -> words.lowercase()
                else -> words
            }

        // Petit formal lines carry the lowercased words. This undoes the uppercasing from
        // normalizeText for that font only.
        return TextLineImpl(updatedWords, width, attributes)
    }

    /**
     * Same defaults as the other constructor: line spacing 0.025 and a 0.1 margin on each side.
     * They are set after super(parcel) and so replace any values it restored. Keep the two
     * constructors in sync.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Set default line spacing as well as margins
        lineSpacing = 0.025f
        bounds.setLeft(0.1f)
        bounds.setTop(0.1f)
        bounds.setRight(0.1f)
        bounds.setBottom(0.1f)
    }

    companion object {
        /**
         * The default identifier, "imgly_text_design_equal_width".
         */
        const val ID: String = "imgly_text_design_equal_width"

        /**
         * Default fonts of this text design.
         */
        private val DEFAULT_FONTS: List<String> = listOf(
            "imgly_font_ultra",
            "imgly_font_bungee_inline",
            "imgly_font_petit_formal_script",
        )

        @JvmField
        val CREATOR: Parcelable.Creator<EqualWidthTextDesign> = object : Parcelable.Creator<EqualWidthTextDesign> {
            override fun createFromParcel(source: Parcel): EqualWidthTextDesign = EqualWidthTextDesign(source)

            override fun newArray(size: Int): Array<EqualWidthTextDesign?> = arrayOfNulls(size)
        }
    }
}
