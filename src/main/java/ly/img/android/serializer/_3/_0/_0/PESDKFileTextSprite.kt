/*
 * Reads a text layer's options from its map when constructed. The alignment name is resolved to an
 * enum that carries the matching Paint.Align.
 */
package ly.img.android.serializer._3._0._0

import android.graphics.Paint
import ly.img.android.serializer._3.type.flag
import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.required
import ly.img.android.serializer._3.type.string

/** A text with its font, alignment, colours, place, font size, width, flips and times. */
class PESDKFileTextSprite(data: Map<String, Any?>) : PESDKFileSprite() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val text = data.string("text") ?: ""
        /**
         * The name is matched ignoring case, so "left" gives LEFT. A name matching no constant
         * makes first throw NoSuchElementException. A missing name gives CENTER.
         */
        val alignment = data.string("alignment")?.let { name -> Alignment.values().first { it.name.equals(name, true) } } ?: Alignment.CENTER
        val fontIdentifier = data.required("fontIdentifier", Map<String, Any?>::string)
        val color = PESDKFileColor.read(data, "color")
        /**
         * Without a backgroundColor object, the colour is built from an rgba list with all four
         * channels zero.
         */
        val backgroundColor = data.obj("backgroundColor")?.let(::PESDKFileColor) ?: PESDKFileColor(mapOf("rgba" to listOf(0, 0, 0, 0)))
        val position = PESDKFileVector2(data.required("position", Map<String, Any?>::obj))
        val rotation = data.number("rotation") ?: 0.0
        /**
         * fontSize and maxWidth are required numbers, and a missing one throws
         * IllegalArgumentException.
         */
        val fontSize = data.required("fontSize", Map<String, Any?>::number)
        val maxWidth = data.required("maxWidth", Map<String, Any?>::number)
        val flipHorizontally = data.flag("flipHorizontally")
        val flipVertically = data.flag("flipVertically")
        val startTime = data.number("startTime")
        val endTime = data.number("endTime")
    }

    /**
     * Each constant carries the Paint.Align used when the text is drawn.
     */
    enum class Alignment(val value: Paint.Align) {
        LEFT(Paint.Align.LEFT), CENTER(Paint.Align.CENTER), RIGHT(Paint.Align.RIGHT)
    }
}
