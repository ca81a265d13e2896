/*
 * Converts brush canvas actions to and from their lowercase configuration strings, so that toValue
 * and forValue are exact inverses.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class BrushCanvasAction {
  BRINGTOFRONT,

  DELETE,

  REDO,

  UNDO;

  fun toValue(): String = when (this) {
      BRINGTOFRONT -> "bringtofront"

      DELETE -> "delete"

      REDO -> "redo"

      UNDO -> "undo"

  }

  companion object {
    @kotlin.jvm.JvmStatic
    @kotlin.jvm.Throws(IOException::class)
    fun forValue(value: String): BrushCanvasAction = when {
        value == "bringtofront" -> BRINGTOFRONT

        value == "delete" -> DELETE

        value == "redo" -> REDO

        value == "undo" -> UNDO

        else -> throw IOException("Cannot deserialize BrushCanvasAction")
    }
  }
}
