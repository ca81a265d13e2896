/*
 * Parses a color given as a list of 3 or 4 numbers between 0 and 1 into a packed ARGB Int, and
 * logs and keeps the previous value on bad input.
 */
package ly.img.android.sdk.config

import android.util.Log
import java.util.ArrayList

class Color {
  var value: Int = 0

  /**
   * Scales a 0–1 component to 0–255 by truncation, so 0.5 gives 127; an Int passes only as 0 or 1,
   * and any other or non-numeric value is logged and yields 255.
   */
  private fun parseComponent(obj: Any?, data: Any?): Int {
    val value: Double? = when (data) {
      is Float -> data.toDouble()
      is Double -> data
      is Int -> data.toDouble()
      else -> null
    }

    return if (value != null && value in 0.0..1.0) {
      (value * 255f).toInt()
    } else {
      Log.e("ConfigLoader",
          "can't read color, value parts must be in range 0.0 - 1.0 $obj")
      255
    }
  }

  fun parseRaw(obj: Any?) {
    // Input that is not a list returns early and leaves value unchanged.
    val arrayValue = obj as? ArrayList<*> ?: return

    value = try {
      when {
          // Four entries are read as red, green, blue and alpha, with alpha taken from index 3.
          arrayValue.size == 4 -> android.graphics.Color.argb(parseComponent(obj, arrayValue[3]),
            parseComponent(obj,
            arrayValue[0]), parseComponent(obj, arrayValue[1]),
            parseComponent(obj, arrayValue[2]))

          // Three entries give a fully opaque color.
          arrayValue.size == 3 -> android.graphics.Color.argb(255, parseComponent(obj, arrayValue[0]),
            parseComponent(obj,
            arrayValue[1]), parseComponent(obj, arrayValue[2]))

          else -> run {
              Log.e("ConfigLoader", "Color array must have 3 value for RGB or 4 values for RGBA, but the value is $obj")
              // Any other length keeps the previous value.
              value
          }
      }
    } catch (e: Exception) {
        // An exception while reading the entries also keeps the previous value.
        Log.e("ConfigLoader", "can't parse color value $obj")
        value
    }
  }
}
