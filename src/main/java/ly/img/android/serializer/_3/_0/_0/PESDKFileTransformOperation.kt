package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.string

/**
 * The crop: its corners start and end relative to the image (0 to 1), its turn in radians and the
 * crop aspect's identifier.
 */
class PESDKFileTransformOperation(data: Map<String, Any?>) : PESDKFileOperation() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val rotation = data.number("rotation")
        val start = PESDKFileVector2(data.obj("start") ?: mapOf("x" to 0, "y" to 0))
        val end = PESDKFileVector2(data.obj("end") ?: mapOf("x" to 1, "y" to 1))
        val identifier = data.string("identifier")
    }
}
