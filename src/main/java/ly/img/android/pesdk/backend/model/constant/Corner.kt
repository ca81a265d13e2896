package ly.img.android.pesdk.backend.model.constant

/**
 * A corner of a rectangle, e.g. the one a watermark is aligned to.
 */
enum class Corner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
