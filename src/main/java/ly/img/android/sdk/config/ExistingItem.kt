package ly.img.android.sdk.config

/**
 * An item that already exists in the editor, named by its identifier.
 */
class ExistingItem {
  var identifier: String? = null
}
