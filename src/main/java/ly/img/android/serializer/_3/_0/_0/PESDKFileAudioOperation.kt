package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.number
import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.objects
import ly.img.android.serializer._3.type.required
import ly.img.android.serializer._3.type.string

/** The audio clips and the balance between the video's sound (-1) and the clips (1). */
class PESDKFileAudioOperation(data: Map<String, Any?>) : PESDKFileOperation() {
    private val options = Options(data)

    fun getOptions() = options

    class Options(data: Map<String, Any?>) {
        val clips = data.objects("clips").map(::Clip)
        val volumeBalance = (data.number("volumeBalance") ?: 0.0).toFloat()
    }

    /** A clip {type, options}. */
    class Clip(data: Map<String, Any?>) {
        val type = data.string("type")
        private val options = ClipOptions(data.obj("options") ?: emptyMap())

        fun getOptions() = options
    }

    /** The clip's audio asset and the time in it, in seconds, that plays first. */
    class ClipOptions(data: Map<String, Any?>) {
        val identifier = data.required("identifier", Map<String, Any?>::string)
        val startTime = data.number("startTime") ?: 0.0
    }
}
