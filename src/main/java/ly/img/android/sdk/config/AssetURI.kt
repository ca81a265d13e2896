/*
 * Holds a Uri that parseRaw sets through ConfigLoader.parseUri.
 */
package ly.img.android.sdk.config

import android.net.Uri

public class AssetURI {
  public var uri: Uri? = null

  public fun parseRaw(`value`: String) {
    uri = ConfigLoader.parseUri(value)
  }
}
