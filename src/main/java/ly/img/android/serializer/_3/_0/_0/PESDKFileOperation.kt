/*
 * Builds the operation class named by a map's "type" string from its "options" map. Each concrete
 * operation reads its own fields from that map in its constructor.
 */
package ly.img.android.serializer._3._0._0

import ly.img.android.serializer._3.type.obj
import ly.img.android.serializer._3.type.string

/** One operation of the file: {type, options}. */
abstract class PESDKFileOperation {

    companion object {
        /** The operation of the type, null for a type this reader doesn't know. */
        fun read(data: Map<String, Any?>): PESDKFileOperation? {
            // A missing "options" object becomes an empty map rather than null, so no constructor
            // is handed null.
            val options = data.obj("options") ?: emptyMap()
            // A missing or unrecognised type yields null. "backgroundRemoval" is the only type
            // here built without its options.
            return when (data.string("type")) {
                "adjustments" -> PESDKFileAdjustmentsOperation(options)
                "audio" -> PESDKFileAudioOperation(options)
                "backgroundRemoval" -> PESDKFileBackgroundRemovalOperation()
                "filter" -> PESDKFileFilterOperation(options)
                "focus" -> PESDKFileFocusOperation(options)
                "orientation" -> PESDKFileOrientationOperation(options)
                "sprite" -> PESDKFileSpriteOperation(options)
                "transform" -> PESDKFileTransformOperation(options)
                "trim" -> PESDKFileTrimOperation(options)
                else -> null
            }
        }
    }
}
