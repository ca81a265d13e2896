package ly.img.android.sdk.config

import frame.TileModeNative
import java.io.IOException

/**
 * The tile mode for the optional middle images.
 *
 * @see FrameImageGroup.midMode
 *
 * @property STRETCH Stretch the optional middle images to fit the size.
 * @property REPEAT Repeat/Duplicate the optional middle images to fit the size.
 *
 */
@Structable
enum class FrameTileMode {
    /**
     * REPEAT is the default for FrameImageGroup.midMode.
     */
    REPEAT,
    STRETCH;

    /**
     * @hidden
     * @internal
     */
    fun toValue(): String {
        return when (this) {
            STRETCH -> "stretch"
            REPEAT -> "repeat"
        }
    }

    companion object {
        /**
         * @hidden
         * @internal
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): @Structable(customMethodForValue = "forValue") FrameTileMode {
            // The match is exact and case-sensitive, the inverse of toValue; unknown strings throw
            // IOException.
            return when (value) {
                "stretch" -> STRETCH
                "repeat" -> REPEAT
                else -> throw IOException("Cannot deserialize FrameTileMode")
            }
        }
    }

    /**
     * @hidden
     * @internal
     */
    val native by lazy {
        when (this) {
            STRETCH -> TileModeNative.Stretch
            REPEAT -> TileModeNative.Repeat
        }
    }
}
