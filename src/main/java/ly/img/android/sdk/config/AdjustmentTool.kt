/*
 * Lists the adjustment tools and maps each one to and from a lowercase config string. toValue and
 * forValue are exact inverses over the twelve constants. forValue accepts only those exact
 * strings, so different casing or unknown names throw an IOException.
 */
package ly.img.android.sdk.config

import java.io.IOException

/**
 * Contains all possible adjust tools.
 */
public enum class AdjustmentTool {
  BLACKS,

  BRIGHTNESS,

  CLARITY,

  CONTRAST,

  EXPOSURE,

  GAMMA,

  HIGHLIGHTS,

  SATURATION,

  SHADOWS,

  SHARPNESS,

  TEMPERATURE,

  WHITES;

  public fun toValue(): String = when (this) {
    BLACKS -> "blacks"
    BRIGHTNESS -> "brightness"
    CLARITY -> "clarity"
    CONTRAST -> "contrast"
    EXPOSURE -> "exposure"
    GAMMA -> "gamma"
    HIGHLIGHTS -> "highlights"
    SATURATION -> "saturation"
    SHADOWS -> "shadows"
    SHARPNESS -> "sharpness"
    TEMPERATURE -> "temperature"
    WHITES -> "whites"
  }

  public companion object {
    /**
     * Matching is case-sensitive, so "Blacks" is rejected.
     */
    @JvmStatic
    @Throws(IOException::class)
    public fun forValue(`value`: String): AdjustmentTool = when (value) {
      "blacks" -> BLACKS
      "brightness" -> BRIGHTNESS
      "clarity" -> CLARITY
      "contrast" -> CONTRAST
      "exposure" -> EXPOSURE
      "gamma" -> GAMMA
      "highlights" -> HIGHLIGHTS
      "saturation" -> SATURATION
      "shadows" -> SHADOWS
      "sharpness" -> SHARPNESS
      "temperature" -> TEMPERATURE
      "whites" -> WHITES
      else -> throw IOException("Cannot deserialize AdjustmentTool")
    }
  }
}
