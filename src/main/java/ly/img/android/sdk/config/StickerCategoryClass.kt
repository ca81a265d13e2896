package ly.img.android.sdk.config

/**
 * A sticker category: an existing one by its identifier, or one built from its items, or one
 * filled by a provider.
 */
class StickerCategoryClass {
  var identifier: String? = null
  var name: String? = null
  var thumbnailURI: AssetURI? = null
  var items: Array<ExistingStickerCategoryItem>? = null
  var provider: StickerCategoryProvider? = null
}
