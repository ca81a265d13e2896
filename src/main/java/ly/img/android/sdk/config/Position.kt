package ly.img.android.sdk.config

/**
 * Position snapping: the edge lines (fractions of the image, NaN for none), the center lines, and
 * the snap range in dp.
 */
class Position {
  var enabled: Boolean? = null
  var snapToTop: Float? = null
  var snapToLeft: Float? = null
  var snapToRight: Float? = null
  var snapToBottom: Float? = null
  var snapToHorizontalCenter: Boolean? = null
  var snapToVerticalCenter: Boolean? = null
  var threshold: Float? = null
}
