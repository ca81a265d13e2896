package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.string

/** The focus (blur) of the image: one of the focus types, null for a type this reader doesn't know. */
class PESDKFileFocusOperation(data: Map<String, Any?>) : PESDKFileOperation() {
    private val options: PESDKFileFocus? = (data.obj("options") ?: emptyMap()).let {
        when (data.string("type")) {
            "radial" -> PESDKFileRadialFocus(it)
            "linear" -> PESDKFileLinearFocus(it)
            "mirrored" -> PESDKFileMirroredFocus(it)
            "gaussian" -> PESDKFileGaussianFocus(it)
            else -> null
        }
    }

    fun getOptions() = options
}

/** A focus type. Points are relative to the crop, the blur radius to the crop's shorter side. */
abstract class PESDKFileFocus
