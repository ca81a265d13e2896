/*
 * Reads a sticker layer's options from its map when constructed. Nested maps become
 * PESDKFileVector2, PESDKFileColor or Adjustments objects, and scalars use the map helpers'
 * defaults.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.flag
import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.required
import ly.img.android.serializer._3.type.string

/** An image sticker with its place, size, flips, times, colour adjustments and tint. */
class PESDKFileStickerSprite(data: Map<String, Any?>) : PESDKFileSprite() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        /**
         * identifier, position and dimensions are required and throw IllegalArgumentException when
         * absent. The other fields may be missing.
         */
        val identifier = data.required("identifier", Map<String, Any?>::string)
        /**
         * A metadata value that is not a map throws ClassCastException. The types of its entries
         * are not checked here.
         */
        @Suppress("UNCHECKED_CAST")
        val metadata = data["metadata"] as Map<String, Any>?
        val position = PESDKFileVector2(data.required("position", Map<String, Any?>::obj))
        val rotation = data.number("rotation") ?: 0.0
        val dimensions = PESDKFileVector2(data.required("dimensions", Map<String, Any?>::obj))
        /**
         * adjustments stays null when the file has none. If the object exists, each of its three
         * values missing from it becomes 0f.
         */
        val adjustments = data.obj("adjustments")?.let(::Adjustments)
        val flipHorizontally = data.flag("flipHorizontally")
        val flipVertically = data.flag("flipVertically")
        /**
         * startTime, endTime and alpha stay null when absent instead of taking a default.
         */
        val startTime = data.number("startTime")
        val endTime = data.number("endTime")
        val backgroundRemoval = data.flag("backgroundRemoval")
        val alpha = data.number("alpha")
        /**
         * tintColor is null without a "tintColor" object. Unlike color in the text sprites, it has
         * no fallback.
         */
        val tintColor = data.obj("tintColor")?.let(::PESDKFileColor)
        /** "solid", "colorized" or null to follow the sticker asset. */
        val tintMode = data.string("tintMode")
    }

    class Adjustments(data: Map<String, Any?>) {
        val contrast = (data.number("contrast") ?: 0.0).toFloat()
        val brightness = (data.number("brightness") ?: 0.0).toFloat()
        val saturation = (data.number("saturation") ?: 0.0).toFloat()
    }
}
