package ly.img.android.sdk.config

/**
 * Photo export: the JPEG quality (0 to 1) and the image format.
 */
class Image {
  var quality: Float? = null
  var format: ImageFormat? = null
}
