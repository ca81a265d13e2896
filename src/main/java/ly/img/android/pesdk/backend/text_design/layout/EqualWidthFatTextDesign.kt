/*
 * Gives the equal-width layout with no margins and, by default, a single font. Each constructor
 * first runs the parent constructor, which sets 0.1 margins, and then zeroes the bounds.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.os.Parcel
import android.os.Parcelable
import font.FontLayoutStrategy

/**
 * Equal width text design without padding.
 */
open class EqualWidthFatTextDesign : EqualWidthTextDesign {

    private var cachedLayoutStrategy: FontLayoutStrategy? = null

    override val layoutConfig: FontLayoutStrategy?
        get() = cachedLayoutStrategy

    constructor()
            : this(ID, DEFAULT_FONTS2)

    /**
     * This must run after super, or the parent's 0.1 margins would stay.
     */
    constructor(identifier: String, fonts: List<String>)
            : super(identifier, fonts) {
        // Remove padding
        bounds.set(0f, 0f, 0f, 0f)
    }

    /**
     * The parent parcel constructor also sets 0.1 margins, so they are cleared again here.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Remove padding
        bounds.set(0f, 0f, 0f, 0f)
    }

    companion object {
        /**
         * The default identifier, "imgly_text_design_equal_width_fat".
         */
        const val ID: String = "imgly_text_design_equal_width_fat"

        /**
         * Default fonts of this text design.
         */
        private val DEFAULT_FONTS2: List<String> = listOf(
            "imgly_font_ultra",
        )

        @JvmField
        val CREATOR: Parcelable.Creator<EqualWidthFatTextDesign> = object : Parcelable.Creator<EqualWidthFatTextDesign> {
            override fun createFromParcel(source: Parcel): EqualWidthFatTextDesign = EqualWidthFatTextDesign(source)

            override fun newArray(size: Int): Array<EqualWidthFatTextDesign?> = arrayOfNulls(size)
        }
    }
}
