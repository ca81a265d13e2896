package font

import android.graphics.Paint

/**
 * The faces of a font family: filled, outlined, or both alternating line by line.
 */
enum class FontFamily : FontLayoutStrategy {
    SOLID, OUTLINE, ALTERNATING;

    override fun apply(paint: Paint, lineIndex: Int) {
        val outlined = this == OUTLINE || (this == ALTERNATING && lineIndex % 2 == 1)
        paint.style = if (outlined) Paint.Style.STROKE else Paint.Style.FILL
    }

    companion object {
        @JvmStatic
        fun listAll(): Array<FontLayoutStrategy> = arrayOf(*values())
    }
}
