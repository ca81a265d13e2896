package ly.img.android.pesdk.backend.model.constant

/**
 * How a layer's colour is combined with the image below it. Parcels store the ordinal, so new
 * entries go at the end.
 */
enum class BlendMode {
    NORMAL,
    MULTIPLY,
    OVERLAY,
    SCREEN,
    LIGHTEN,
    SOFT_LIGHT,
    HARD_LIGHT,
    DARKEN,
    COLOR_BURN
}
