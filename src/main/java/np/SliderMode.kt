package np

/**
 * What the slider of the sticker options changes, with the range it shows for it. NONE hides the
 * slider.
 */
enum class SliderMode(val min: Float, val max: Float) {
    NONE(-1f, 1f),
    SATURATION(-1f, 1f),
    CONTRAST(-1f, 1f),
    BRIGHTNESS(-1f, 1f),
    OPACITY(0f, 1f)
}
