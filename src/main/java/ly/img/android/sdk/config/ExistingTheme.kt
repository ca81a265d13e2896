/*
 * Converts theme choices between enum constants and the lowercase strings dark, dynamic and light,
 * with toValue and forValue as inverses.
 */
package ly.img.android.sdk.config

import java.io.IOException

enum class ExistingTheme {
  DARK,

  DYNAMIC,

  LIGHT;

  fun toValue(): String = when (this) {
      DARK -> "dark"

      DYNAMIC -> "dynamic"

      LIGHT -> "light"

  }

  companion object {
    @kotlin.jvm.JvmStatic
    @kotlin.jvm.Throws(IOException::class)
    fun forValue(value: String): ExistingTheme = when {
        value == "dark" -> DARK

        value == "dynamic" -> DYNAMIC

        value == "light" -> LIGHT

        else -> throw IOException("Cannot deserialize ExistingTheme")
    }
  }
}
