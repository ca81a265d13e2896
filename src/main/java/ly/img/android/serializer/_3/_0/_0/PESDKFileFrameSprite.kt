/*
 * Reads the frame's required identifier and its optional size and alpha from the given map.
 * Missing numbers stay null instead of taking a default, so the caller can keep its own values.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.required
import ly.img.android.serializer._3.type.string

/** The frame, its size and opacity where the file sets them. */
class PESDKFileFrameSprite(data: Map<String, Any?>) : PESDKFileSprite() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val identifier = data.required("identifier", Map<String, Any?>::string)
        val size = data.number("size")
        val alpha = data.number("alpha")
    }
}
