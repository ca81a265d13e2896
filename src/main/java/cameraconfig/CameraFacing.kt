package cameraconfig

/**
 * Which camera takes the picture.
 */
enum class CameraFacing {
    BACK,
    FRONT
}
