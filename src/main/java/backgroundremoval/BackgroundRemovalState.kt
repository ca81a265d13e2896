package backgroundremoval

/**
 * Whether the background of a sticker image can be removed: not checked yet, yes or no.
 */
enum class BackgroundRemovalState {
    UNKNOWN,
    YES,
    NO
}
