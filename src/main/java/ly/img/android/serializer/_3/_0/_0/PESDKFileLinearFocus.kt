/*
 * Reads a linear focus from its options map. start and end are required nested objects, each
 * turned into a vector, and a missing blurRadius becomes 0.0.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.required

/** Sharp on the side of start, blurring towards end. */
class PESDKFileLinearFocus(data: Map<String, Any?>) : PESDKFileFocus() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val start = PESDKFileVector2(data.required("start", Map<String, Any?>::obj))
        val end = PESDKFileVector2(data.required("end", Map<String, Any?>::obj))
        val blurRadius = data.number("blurRadius") ?: 0.0
    }
}
