package ly.img.android.sdk.config

/**
 * The image groups of a frame's four sides.
 */
class ImageGroups {
  var top: FrameImageGroup? = null
  var left: FrameImageGroup? = null
  var right: FrameImageGroup? = null
  var bottom: FrameImageGroup? = null
}
