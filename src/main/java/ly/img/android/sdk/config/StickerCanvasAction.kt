/*
 * Canvas actions paired with their lower-case configuration strings; toValue and forValue are
 * exact inverses of each other.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * The quick actions on the canvas for a selected sticker or text.
 */
enum class StickerCanvasAction {
    ADD,
    BRINGTOFRONT,
    DELETE,
    FLIP,
    REDO,
    UNDO;

    fun toValue() = when (this) {
        ADD -> "add"
        BRINGTOFRONT -> "bringtofront"
        DELETE -> "delete"
        FLIP -> "flip"
        REDO -> "redo"
        UNDO -> "undo"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, and unlike StickerAction it strips no underscores,
         * so bring_to_front throws IOException.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = when (value) {
            "add" -> ADD
            "bringtofront" -> BRINGTOFRONT
            "delete" -> DELETE
            "flip" -> FLIP
            "redo" -> REDO
            "undo" -> UNDO
            else -> throw IOException("Cannot deserialize StickerCanvasAction")
        }
    }
}
