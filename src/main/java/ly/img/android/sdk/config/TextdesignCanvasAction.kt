/*
 * Converts text design canvas actions to and from lowercase strings. The two when expressions must
 * stay in step so that forValue(toValue()) returns the same constant; any other string throws
 * IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class TextdesignCanvasAction {
    ADD,
    BRINGTOFRONT,
    DELETE,
    INVERT,
    REDO,
    UNDO;


    fun toValue() = when (this) {
        ADD -> "add"
        BRINGTOFRONT -> "bringtofront"
        DELETE -> "delete"
        INVERT -> "invert"
        REDO -> "redo"
        UNDO -> "undo"
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String) = when (value) {
            "add" -> ADD
            "bringtofront" -> BRINGTOFRONT
            "delete" -> DELETE
            "invert" -> INVERT
            "redo" -> REDO
            "undo" -> UNDO
            else -> throw IOException("Cannot deserialize TextdesignCanvasAction")
        }
    }
}
