package ly.img.android.sdk.config

/**
 * A named color of a palette.
 */
class ColorPalette {
  var name: String? = null
  var color: Color? = null
}
