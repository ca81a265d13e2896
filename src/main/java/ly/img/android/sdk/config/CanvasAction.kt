/*
 * Maps canvas actions to and from configuration strings through the string stored with each
 * constant, so that toValue and forValue share one table.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class CanvasAction(private val value: String) {
  ADD("add"),

  BRINGTOFRONT("bringtofront"),

  DELETE("delete"),

  FLIP("flip"),

  INVERT("invert"),

  REDO("redo"),

  UNDO("undo"),

  PLAY_PAUSE("playpause"),

  SOUND_ON_OFF("soundonoff");

  fun toValue(): String = value

  companion object {
    @kotlin.jvm.JvmStatic
    @kotlin.jvm.Throws(IOException::class)
    fun forValue(value: String): CanvasAction = (values().find { it.value == value } ?: values().find { it.value == value.replace("_",
          "") } ?: throw IOException("Cannot deserialize CanvasAction"))
  }
}
