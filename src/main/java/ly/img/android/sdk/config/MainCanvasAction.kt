package ly.img.android.sdk.config

import java.io.IOException

/**
 * Available toolbar actions.
 *
 * @property UNDO Shows a button to undo the latest action.
 * @property REDO Shows a button to redo the latest action.
 * @property PLAY_PAUSE Shows a button to play/pause the playback of a multi video editing session.
 * @property SOUND_ON_OFF Shows a button to enable/disable the master volume of the current video project.
 * @property REMOVE_BACKGROUND Shows a button to remove background of a selected image sticker or image in multi image editing session.
 *
 */
@Structable
enum class MainCanvasAction(private val value: String) {
    /**
     * The serialized value has no underscores and differs from the constant name, for example
     * PLAY_PAUSE is "playpause".
     */
    REDO("redo"),
    UNDO("undo"),
    PLAY_PAUSE("playpause"),
    SOUND_ON_OFF("soundonoff"),
    REMOVE_BACKGROUND("removebackground");

    /**
     * @hidden
     * @internal
     */
    fun toValue(): String {
        return value
    }

    companion object {
        /**
         * @hidden
         * @internal
         */
        @JvmStatic
        @Throws(IOException::class)
        fun forValue(value: String): @Structable(customMethodForValue = "forValue") MainCanvasAction {
            // A case-insensitive match on the stored value is tried first.
            values().forEach {
                if (it.value.equals(value, true))
                    return it
            }

            // Removing underscores lets names like "PLAY_PAUSE" or "sound_on_off" match
            // "playpause" and "soundonoff".
            val cammelCaseName = value.replace("_", "")

            return values().firstOrNull {
                it.value.equals(cammelCaseName, true)
            } ?: throw IOException("Cannot deserialize MainCanvasAction")
        }
    }
}
