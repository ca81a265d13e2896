package ly.img.android.sdk.config

/**
 * An overlay image of the overlay tool.
 */
class OverlayItem {
  var identifier: String? = null
  var name: String? = null
  var overlayURI: AssetURI? = null
  var defaultBlendMode: BlendMode? = null
}
