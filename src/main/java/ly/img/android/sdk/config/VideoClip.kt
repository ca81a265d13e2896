package ly.img.android.sdk.config

import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.decoder.VideoSource
import ly.img.android.pesdk.ui.panels.item.VideoItem

/**
 * A clip of the video library.
 */
class VideoClip {
  var identifier: String? = null
  var videoURI: AssetURI? = null
  var thumbnailURI: AssetURI? = null

  /**
   * Built on first access; a clip needs an identifier and a videoURI.
   */
  val nativeItem: VideoItem by lazy {
    val id = identifier ?: throw RuntimeException("VideoClip needs a identifier")
    val uri = videoURI?.uri ?: throw RuntimeException("VideoClip needs a valid videoURI")
    VideoItem(id, VideoSource.create(uri), thumbnailURI?.uri?.let { ImageSource.create(it) })
  }
}
