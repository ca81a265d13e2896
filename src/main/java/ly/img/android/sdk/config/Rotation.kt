package ly.img.android.sdk.config

/**
 * Rotation snapping: the angles (degrees) a turned layer snaps to, and the snap range in dp.
 */
class Rotation {
  var enabled: Boolean? = null
  var snapToAngles: FloatArray? = null
  var threshold: Float? = null
}
