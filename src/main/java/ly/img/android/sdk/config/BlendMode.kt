/*
 * Maps blend mode names from configuration strings to enum constants, back to strings, and to the
 * SDK's own BlendMode. forValue and toValue are inverses over the nine lowercase names, and native
 * gives the matching SDK constant.
 */
package ly.img.android.sdk.config

import java.io.IOException
import ly.img.android.pesdk.backend.model.constant.BlendMode as NativeBlendMode

@Suppress("unused")
enum class BlendMode {

    /**
     * Blend mode color burn
     *
     */
    COLORBURN,

    /**
     * Blend mode darken
     *
     */
    DARKEN,

    /**
     * Blend mode hard light
     *
     */
    HARDLIGHT,

    /**
     * Blend mode lighten
     *
     */
    LIGHTEN,

    /**
     * Blend mode multiply
     *
     */
    MULTIPLY,

    /**
     * Blend mode normal
     *
     */
    NORMAL,

    /**
     * Blend mode overlay
     *
     */
    OVERLAY,

    /**
     * Blend mode screen
     *
     */
    SCREEN,

    /**
     * Blend mode soft light
     *
     */
    SOFTLIGHT;

    companion object {
        /**
         * Matching is exact and case sensitive: "hardlight" gives HARDLIGHT, while "HardLight" or
         * "hard_light" throws IOException.
         */
        @Throws(IOException::class)
        @JvmStatic
        fun forValue(value: String): BlendMode = when (value) {
            "colorburn" -> COLORBURN
            "darken" -> DARKEN
            "hardlight" -> HARDLIGHT
            "lighten" -> LIGHTEN
            "multiply" -> MULTIPLY
            "normal" -> NORMAL
            "overlay" -> OVERLAY
            "screen" -> SCREEN
            "softlight" -> SOFTLIGHT
            else -> throw IOException("Cannot deserialize BlendMode")
        }
    }

    /**
     * Returns the same lowercase name that forValue accepts, so forValue(SOFTLIGHT.toValue())
     * yields SOFTLIGHT.
     */
    fun toValue(): String = when (this) {
        COLORBURN -> "colorburn"
        DARKEN -> "darken"
        HARDLIGHT -> "hardlight"
        LIGHTEN -> "lighten"
        MULTIPLY -> "multiply"
        NORMAL -> "normal"
        OVERLAY -> "overlay"
        SCREEN -> "screen"
        SOFTLIGHT -> "softlight"
    }

    /**
     * Each constant computes its SDK counterpart once, on the first read of native; for example
     * HARDLIGHT maps to HARD_LIGHT and COLORBURN to COLOR_BURN.
     */
    private val nativeLazy = lazy {
        when (this) {
            COLORBURN -> NativeBlendMode.COLOR_BURN
            DARKEN -> NativeBlendMode.DARKEN
            HARDLIGHT -> NativeBlendMode.HARD_LIGHT
            LIGHTEN -> NativeBlendMode.LIGHTEN
            MULTIPLY -> NativeBlendMode.MULTIPLY
            NORMAL -> NativeBlendMode.NORMAL
            OVERLAY -> NativeBlendMode.OVERLAY
            SCREEN -> NativeBlendMode.SCREEN
            SOFTLIGHT -> NativeBlendMode.SOFT_LIGHT
        }
    }

    // Expose unwrapped object
    val native: NativeBlendMode by nativeLazy
}
