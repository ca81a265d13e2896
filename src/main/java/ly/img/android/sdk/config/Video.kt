package ly.img.android.sdk.config

/**
 * Video export: bit rate, codec and container format.
 */
class Video {
  var bitRate: Int? = null
  var codec: VideoCodec? = null
  var format: VideoFormat? = null
}
