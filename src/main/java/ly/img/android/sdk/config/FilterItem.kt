package ly.img.android.sdk.config

/**
 * A filter: a lookup table image (its tile counts, 5 x 5 unless given) or a duotone pair of colors.
 */
class FilterItem {
  var identifier: String? = null
  var name: String? = null
  var lutURI: AssetURI? = null
  var horizontalTileCount: Int = 5
  var verticalTileCount: Int = 5
  var lightColor: Color? = null
  var darkColor: Color? = null
}
