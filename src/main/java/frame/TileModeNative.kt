package frame

/**
 * How the middle image of a frame side fills its length: repeated or stretched.
 */
enum class TileModeNative {
    Repeat,
    Stretch
}
