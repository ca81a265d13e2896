package ly.img.android.sdk.config

/**
 * A category of the filter tool and its filters.
 */
class FilterCategoryClass {
  var identifier: String? = null
  var name: String? = null
  var thumbnailURI: AssetURI? = null
  var items: Array<FilterItem>? = null
}
