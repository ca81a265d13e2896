package cameraconfig

/**
 * Flash use when taking a picture.
 */
enum class FlashMode {
    AUTO,
    ON,
    OFF
}
