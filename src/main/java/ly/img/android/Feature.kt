package ly.img.android

/**
 * The editor features. [videoOnly] ones exist only in the video editor.
 */
enum class Feature(internal val videoOnly: Boolean = false) {
    TRANSFORM,
    FILTER,
    ADJUSTMENTS,
    FOCUS,
    STICKER,
    TEXT,
    TEXT_DESIGN,
    OVERLAY,
    FRAME,
    BRUSH,
    ALLOW_CUSTOM_ASSET,
    TRIM(videoOnly = true),
    COMPOSITION(videoOnly = true),
    AUDIO(videoOnly = true),
    VIDEO_LIBRARY(videoOnly = true),
}
