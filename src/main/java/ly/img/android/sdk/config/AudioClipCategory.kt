package ly.img.android.sdk.config

/**
 * A category of the audio library and its clips.
 */
class AudioClipCategory {
  var identifier: String? = null
  var name: String? = null
  var thumbnailURI: AssetURI? = null
  var items: Array<AudioClip>? = null
}
