package ly.img.android.sdk.config

/**
 * Snapping of sprite and text layers while they are moved or turned.
 */
class Snapping {
  var rotation: Rotation? = null
  var position: Position? = null
}
