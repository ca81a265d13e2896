package ly.img.android.sdk.config

/**
 * A crop aspect ratio of the transform tool.
 */
class CropRatio {
  var identifier: String? = null
  var name: String? = null
  var width: Float? = null
  var height: Float? = null
}
