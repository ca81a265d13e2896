package ly.img.android.sdk.config

import frame.LayoutModeNative
import java.io.IOException

/**
 * Specifies how the frame family is layout.
 *
 * @property HORIZONTAL_INSIDE the family is layout as a horizontal group.
 * @property VERTICAL_INSIDE the family is layout as a vertical group.
 *
 */
@Structable
enum class FrameLayoutMode {
    HORIZONTAL_INSIDE,
    VERTICAL_INSIDE;

    /**
     * @hidden
     * @internal
     */
    fun toValue(): String {
        // These strings must stay in step with forValue so a value survives a round trip.
        return when (this) {
            HORIZONTAL_INSIDE -> "horizontal-inside"
            VERTICAL_INSIDE -> "vertical-inside"
        }
    }

    companion object {
        /**
         * @hidden
         * @internal
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): @Structable(customMethodForValue = "forValue") FrameLayoutMode {
            // The match is exact and case-sensitive; any other string, including an empty one,
            // throws IOException.
            return when (value) {
                "horizontal-inside" -> HORIZONTAL_INSIDE
                "vertical-inside" -> VERTICAL_INSIDE
                else -> throw IOException("Cannot deserialize FrameLayoutMode")
            }
        }
    }

    /**
     * @hidden
     * @internal
     */
    val native by lazy {
        // Each constant computes its native counterpart once, on first access.
        when (this) {
            HORIZONTAL_INSIDE -> LayoutModeNative.HorizontalInside
            VERTICAL_INSIDE -> LayoutModeNative.VerticalInside
        }
    }
}
