package shearedline

import ly.img.android.pesdk.backend.text_design.type.TextWords
import textattributes.TextAttributes
import textline.TextLineImpl

/**
 * A line of text whose glyphs lean to one [side], filling the width of the line.
 */
class ShearedTextLine(
    words: TextWords,
    width: Float,
    attributes: TextAttributes,
    private val side: Side,
) : TextLineImpl(words, width, attributes) {

    enum class Side {
        left, right
    }

    override val skew: Float
        get() = if (side == Side.left) SHEAR else -SHEAR

    private companion object {
        const val SHEAR = 0.25f
    }
}
