/*
 * Reads blurRadius from the given map as a Double, using 0.0 when the key is missing.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number

/** The whole image blurred. */
class PESDKFileGaussianFocus(data: Map<String, Any?>) : PESDKFileFocus() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val blurRadius = data.number("blurRadius") ?: 0.0
    }
}
