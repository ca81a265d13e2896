/*
 * Holds one sticker category's configuration; an unset thumbnail falls back to the sticker URI,
 * and adjustments set to true forces the ADJUSTMENTS tint mode over any stored tintMode.
 */
package ly.img.android.sdk.config

class ExistingStickerCategoryItem {
  var identifier: String? = null

  var adjustments: Boolean? = null

  var name: String? = null

  var stickerURI: AssetURI? = null

  var thumbnailURI: AssetURI? = null
    get() = field ?: stickerURI

  var tintMode: TintMode? = null
    get() = if (adjustments == true) TintMode.ADJUSTMENTS else field

}
