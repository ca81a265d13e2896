package ly.img.android.acs

/**
 * Hears from [CameraController] when the display rotation or the camera's preview size changed.
 */
interface CameraListener {
  fun onDisplayChanged(displaySurfaceRotation: Int, width: Int, height: Int)
}
