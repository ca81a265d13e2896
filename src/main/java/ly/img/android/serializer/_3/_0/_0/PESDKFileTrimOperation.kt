package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number

/** The part of the video kept, in seconds; null where the file doesn't set it. */
class PESDKFileTrimOperation(data: Map<String, Any?>) : PESDKFileOperation() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val startTime = data.number("startTime")
        val endTime = data.number("endTime")
    }
}
