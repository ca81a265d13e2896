package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.flag
import ly.img.android.serializer._3.type.number

/** The image's turn in degrees (a multiple of 90) and its flips. */
class PESDKFileOrientationOperation(data: Map<String, Any?>) : PESDKFileOperation() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val rotation = (data.number("rotation") ?: 0.0).toInt()
        val flipHorizontally = data.flag("flipHorizontally")
        val flipVertically = data.flag("flipVertically")
    }
}
