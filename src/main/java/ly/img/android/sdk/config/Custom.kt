/*
 * Replaces the stored themes with themes read from a raw map keyed by theme name, converting each
 * nested map through one shared ObjectReader for Theme.
 */
package ly.img.android.sdk.config

class Custom {
  var themes: MutableMap<String, Theme> = mutableMapOf()

  @kotlin.jvm.Throws(IllegalAccessException::class, InstantiationException::class)
  fun parseRaw(values: Map<String, Map<String, Any>>) {
    // Because the map is cleared first, a reader exception leaves only the themes read so far.
    themes.clear()

      values.forEach {
          val rawTheme = it.value

        themes[it.key] = reader.readObjectMap(rawTheme)
      }
  }

  companion object {
    val reader = ConfigLoader.ObjectReader(Theme::class.java)
  }
}
