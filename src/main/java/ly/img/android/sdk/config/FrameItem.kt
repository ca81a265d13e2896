package ly.img.android.sdk.config

/**
 * A frame: its images on the four sides, how they meet at the corners and their scale relative to
 * the image.
 */
class FrameItem {
  var identifier: String? = null
  var name: String? = null
  var thumbnailURI: AssetURI? = null
  var imageGroups: ImageGroups? = null
  var layoutMode: FrameLayoutMode = FrameLayoutMode.HORIZONTAL_INSIDE
  var relativeScale: Float = 0.1f
}
