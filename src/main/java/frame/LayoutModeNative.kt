package frame

/**
 * Which side groups of a frame own its corners: with HorizontalInside the top and bottom groups
 * sit inside, between the left and right ones; with VerticalInside the left and right groups sit
 * between the top and bottom ones.
 */
enum class LayoutModeNative {
    HorizontalInside,
    VerticalInside
}
