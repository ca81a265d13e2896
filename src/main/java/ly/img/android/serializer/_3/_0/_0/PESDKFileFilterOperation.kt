/*
 * Reads the required filter identifier and the intensity from the given map. A missing intensity
 * becomes full strength, 1.0, and is converted to Float.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.required
import ly.img.android.serializer._3.type.string

/** The filter and its intensity (0 to 1). */
class PESDKFileFilterOperation(data: Map<String, Any?>) : PESDKFileOperation() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val identifier = data.required("identifier", Map<String, Any?>::string)
        val intensity = (data.number("intensity") ?: 1.0).toFloat()
    }
}
