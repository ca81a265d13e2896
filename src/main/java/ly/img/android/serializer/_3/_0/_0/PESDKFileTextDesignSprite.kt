package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.flag
import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.required
import ly.img.android.serializer._3.type.string

/**
 * A text laid out by a text design, with its place, width, flips, colour, random seed and times;
 * inverted, the colour fills the box around the text, padding (in pixels of the image) wide.
 */
class PESDKFileTextDesignSprite(data: Map<String, Any?>) : PESDKFileSprite() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val identifier = data.required("identifier", Map<String, Any?>::string)
        val position = PESDKFileVector2(data.required("position", Map<String, Any?>::obj))
        val rotation = data.number("rotation") ?: 0.0
        val width = data.required("width", Map<String, Any?>::number)
        val flipHorizontally = data.flag("flipHorizontally")
        val flipVertically = data.flag("flipVertically")
        val inverted = data.flag("inverted")
        val text = data.string("text") ?: ""
        val seed = (data["seed"] as Number?)?.toLong() ?: 0L
        val color = PESDKFileColor.read(data, "color")
        val padding = data.number("padding")
        val startTime = data.number("startTime")
        val endTime = data.number("endTime")
    }
}
