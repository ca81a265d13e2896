package ly.img.android.sdk.config

/**
 * A font of the text tool: one of the font packs by identifier, or a font file.
 */
class FontElement {
  var identifier: String? = null
  var name: String? = null
  var fontURI: AssetURI? = null
}
